package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Saver checking existence of id in object returned from delegated saver.
 */
@RequiredArgsConstructor
public class ReturnedIdNullCheckingSaver<E extends Identified<?>, RET extends Identified<?>> implements Saver<E, RET> {

    /**
     * Delegated saver
     */
    @NonNull
    private final Saver<E, RET> delegate;

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public RET save(@NonNull E object) {
        RET result = this.delegate.save(object);
        // A saved object without an id fails with a NullPointerException instead of being
        // returned.
        Objects.requireNonNull(result.getId());
        return result;
    }
}
