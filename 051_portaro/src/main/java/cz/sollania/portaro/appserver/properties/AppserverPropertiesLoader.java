package cz.sollania.portaro.appserver.properties;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;

/**
 * Loads the appserver properties; throws DataAccessException when the appserver does not give
 * them.
 */
public interface AppserverPropertiesLoader extends Provider<@NonNull AppserverProperties> {

    @Override
    @NonNull AppserverProperties get();
}
