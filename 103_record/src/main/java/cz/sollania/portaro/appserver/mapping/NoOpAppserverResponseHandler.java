/*
 * Response handler that never reads the XML document and maps every response to null, for calls
 * whose answer is not needed.
 */
package cz.sollania.portaro.appserver.mapping;

import org.jdom2.Document;

/**
 * Ignores the response (gives null).
 */
public class NoOpAppserverResponseHandler<T> implements AppserverResponseHandler<T> {

    public static <T> NoOpAppserverResponseHandler<T> create() {
        return new NoOpAppserverResponseHandler<>();
    }

    @Override
    public T mapResponse(Document xml) {
        return null;
    }
}
