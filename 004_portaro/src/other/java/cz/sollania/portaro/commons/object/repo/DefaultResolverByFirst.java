package cz.sollania.portaro.commons.object.repo;

import java.util.Collection;

import lombok.NonNull;

/**
 * {@link DefaultResolverByFirst} takes first item from the list as a default one
 */
public class DefaultResolverByFirst<E> implements DefaultResolver<E> {

    @Override
    public E resolveDefault(@NonNull Collection<? extends E> coll) throws EmptySourceForResolveDefaultException {
        // An empty collection is an error rather than a null default, so callers can tell "no
        // items" apart from a null element.
        if (coll.isEmpty()) {
            throw new EmptySourceForResolveDefaultException();
        }
        // For unordered collections such as a HashSet the "first" element is whatever the iterator
        // yields first.
        return coll.iterator().next();
    }

}
