package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Loader which adds fail over mechanism for fetching of data from multiple sources
 * Iterates given sources in order and returns the first non-null result of a source which does not fail on missing item
 * Each of sources is instance of {@link ByIdLoadable}
 * @param <E> Result of all fetch methods in Loader
 */
public class CompositeByIdLoader<E, ID> implements ByIdLoadable<E, ID> {

    /**
     * Sources are tried in array order, so earlier sources take priority.
     */
    @NonNull private final ByIdLoadable<? extends E, ID>[] sources;

    @SafeVarargs
    public CompositeByIdLoader(ByIdLoadable<? extends E, ID>... sources) {
        this.sources = sources;
    }

    @Override
    public E getById(@NonNull ID id) {
        for (ByIdLoadable<? extends E, ID> source : sources) {
            try {
                // A null result is treated like a missing item and the next source is tried.
                var byId = source.getById(id);
                if (byId != null) return byId;
            }
            catch (EmptyResultDataAccessException | ItemNotFoundException e) {
                /* Do nothing */
            }
        }
        // Reached only when every source returned null or reported the item missing; an empty
        // sources array always ends here.
        throw new EmptyResultDataAccessException("No object by id %s found in any sources".formatted(id), 1);
    }

}
