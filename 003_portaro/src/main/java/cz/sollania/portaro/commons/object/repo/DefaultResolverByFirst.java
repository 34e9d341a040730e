package cz.sollania.portaro.commons.object.repo;

import java.util.Collection;

import lombok.NonNull;

/**
 * The simplest {@link DefaultResolver} case - returns the first item of the list.
 *
 * @param <E> type of items in the list
 */
public class DefaultResolverByFirst<E> implements DefaultResolver<E> {

    /**
     * @param list the source list, must not be empty
     * @return the first item
     * @throws EmptySourceForResolveDefaultException if list to resolve from is empty
     */
    @NonNull
    @Override
    public E resolveDefault(@NonNull Collection<? extends E> list) throws EmptySourceForResolveDefaultException {
        // Explicit check so an empty source gives the dedicated exception instead of
        // NoSuchElementException from the iterator.
        if (list.isEmpty()) {
            throw new EmptySourceForResolveDefaultException();
        }
        // "First" follows the collection's iteration order, which is unspecified for unordered
        // collections.
        return list.iterator().next();
    }
}
