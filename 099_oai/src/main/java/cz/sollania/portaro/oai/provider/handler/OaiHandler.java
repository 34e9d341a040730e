/*
 * Contract for answering one OAI command with an OAI-PMH response model.
 */
package cz.sollania.portaro.oai.provider.handler;

import cz.sollania.portaro.oai.model.OaiPmhResponse;

import lombok.NonNull;

public interface OaiHandler {

    OaiPmhResponse handleCommand(@NonNull OaiCommand command);

}
