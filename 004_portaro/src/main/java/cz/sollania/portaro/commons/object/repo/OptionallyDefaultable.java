package cz.sollania.portaro.commons.object.repo;

import java.util.Optional;

/**
 * Neco, co dokaze urcit sve avsech moznych instanci jednu vychozi.
 */
public interface OptionallyDefaultable<E> {

    /**
     * An empty Optional means there is no default instance.
     */
    Optional<E> getDefault();

}
