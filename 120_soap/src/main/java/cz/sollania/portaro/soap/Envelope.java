package cz.sollania.portaro.soap;

import lombok.NonNull;

/**
 * SOAP envelope carrying a body.
 * @param <E> body type
 */
public interface Envelope<E> {

    /**
     * Implementations annotate this with Lombok NonNull, so a null body throws when constructed.
     */
    @NonNull
    E body();

}
