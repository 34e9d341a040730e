/*
 * Deletes the exemplars named in a command and returns the outcome.
 */
package cz.sollania.portaro.exemplar.delete;

import cz.sollania.portaro.conversation.ActionResponse;

import lombok.NonNull;

public interface ExemplarDeleter {

    ActionResponse deleteExemplars(@NonNull ExemplarsDeletionCommand command);
}
