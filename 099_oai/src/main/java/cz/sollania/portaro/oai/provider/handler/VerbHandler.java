/*
 * Handles one OAI command and produces a verb-specific response.
 */
package cz.sollania.portaro.oai.provider.handler;

import lombok.NonNull;

public interface VerbHandler<RES> {
	RES handle(@NonNull OaiCommand command);
}
