package cz.sollania.portaro.appserver.mapping;

import org.jdom2.Document;

/**
 * Rest of the error handling: the default handling throws the error.
 */
@FunctionalInterface
public interface AppserverErrorChain<E> {

    E next(int errorNumber, String errorMessage, Document xml);
}
