package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Returning fallback value in {@link #getById(Object)} when expected value was not found
 * @param <E> type of returning values
 * @param <ID> type of identifier of entities
 */
@AllArgsConstructor
public class FallbackingCodebook<E, ID> implements Codebook<E,ID> {

    /**
     * Return {@link #fallbackWhenNotFoundById} as a result of {@link #getById(Object)} when {@link #findById(Object)}
     * returns nothing
     * @param delegate decorated repository
     * @param fallbackWhenNotFoundById function which result will be returned when entity does not exist with identifier to find
     */
    public static <E extends Identified<ID>, ID>
    FallbackingCodebook<E, ID> notInFindById(@NonNull Codebook<E, ID> delegate, @NonNull Function<ID, E> fallbackWhenNotFoundById) {
        return new FallbackingCodebook<>(delegate, fallbackWhenNotFoundById);
    }

    @NonNull
    private final Codebook<E, ID> delegate;

    @NonNull
    private final Function<ID, E> fallbackWhenNotFoundById;

    @Override
    public E getById(@NonNull ID id) {
        // Only getById falls back; findById still returns empty for a missing id, so callers
        // choosing findById see the real absence.
        var byId = findById(id);
        // The fallback is built lazily and only when the delegate has nothing, and it is called
        // again on each miss.
        return byId.orElseGet(() -> fallbackWhenNotFoundById.apply(id));
    }

    @Override
    public Optional<E> findById(@NonNull ID id) {
        return delegate.findById(id);
    }

    /**
     * getAll is passed through unchanged, so fallback values never appear in the listing.
     */
    @Override
    public List<E> getAll() {
        return delegate.getAll();
    }

    @Override
    public String toString() {
        return "FallbackingCodebook{delegate=%s}".formatted(delegate);
    }

}
