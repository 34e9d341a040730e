package cz.sollania.portaro.appserver.handler;

import org.jdom2.Document;

/**
 * Handling of one error number of a request (see HandlerFindingOrChainingAppserverErrorHandler).
 *
 * @param <REQ> type of request
 * @param <E> type of result
 */
@FunctionalInterface
public interface ConcreteErrorHandler<REQ, E> {

    E handle(REQ request, int errorNumber, String errorMessage, Document xml);
}
