package cz.sollania.portaro.appserver.mapping;

import org.jdom2.Document;

/**
 * Handles an error answer of the appserver: gives a result, throws, or passes it on to the chain.
 */
@FunctionalInterface
public interface AppserverErrorHandler<E> {

    E handleError(int errorNumber, String errorMessage, Document xml, AppserverErrorChain<E> chain);
}
