/*
 * Adapts a throwing by-id loader to the Optional style. findById calls getById and turns a
 * not-found outcome into an empty Optional.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ByIdAdaptingByIdOptLoadable<E, ID> implements ByIdOptLoadable<E, ID> {

    @NonNull
    private final ByIdLoadable<E, ID> byIdLoadable;

    public static <E, ID> ByIdOptLoadable<E, ID> of(@NonNull final ByIdLoadable<E, ID> byIdLoadable) {
        return new ByIdAdaptingByIdOptLoadable<>(byIdLoadable);
    }

    @Override
    public Optional<E> findById(@NonNull final ID id) {
        try {
            final E byId = byIdLoadable.getById(id);
            return Optional.of(byId);
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            // Only EmptyResultDataAccessException and ItemNotFoundException count as not found.
            // Any other exception from the loader still propagates.
            return Optional.empty();
        }
    }
}
