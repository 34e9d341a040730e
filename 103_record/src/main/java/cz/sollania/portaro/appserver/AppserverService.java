package cz.sollania.portaro.appserver;

import lombok.NonNull;

/**
 * Sends requests to the appserver and returns the XML it answers.
 */
public interface AppserverService {

    @NonNull String call(@NonNull XmlAppserverRequest request);
}
