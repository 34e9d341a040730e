/*
 * Contract for turning one OAI command into an HTTP body and status.
 */
package cz.sollania.portaro.oai.provider.handler;

public interface HttpOaiRequestHandler {

    HttpOaiResponse handleRequest(OaiCommand request);

}
