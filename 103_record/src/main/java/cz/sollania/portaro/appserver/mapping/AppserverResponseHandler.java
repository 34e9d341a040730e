package cz.sollania.portaro.appserver.mapping;

import org.jdom2.Document;

/**
 * Maps a successful appserver response.
 */
@FunctionalInterface
public interface AppserverResponseHandler<T> {

    T mapResponse(Document xml);
}
