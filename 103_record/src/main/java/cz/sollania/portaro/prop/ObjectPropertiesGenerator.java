package cz.sollania.portaro.prop;

import lombok.NonNull;

/**
 * Sestavi vlastnosti daneho objektu.
 */
public interface ObjectPropertiesGenerator<E> {

    ObjectProperties generate(@NonNull E object);
}
