package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Collection;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A {@link DefaultResolver} which defines specific default value using the specified predicate.
 * Supposes that the predicate matches just one item, and it must be unique or it is "the only possible matching".
 *
 * @param <E> type of items in the list
 * @param <ID> type of the input ID
 */
@RequiredArgsConstructor
public class DefaultResolverByPredicate<E extends Identified<ID>, ID> implements DefaultResolver<E> {

    @NonNull
    private final Predicate<E> predicate;

    /**
     * @param list the source list, not empty
     * @return the only item matching the predicate
     * @throws EmptySourceForResolveDefaultException if list to resolve from is empty
     */
    @Override
    @NonNull
    public E resolveDefault(Collection<? extends E> list) throws EmptySourceForResolveDefaultException {
        // The check is also needed because the next line reads the first element to get a type
        // name for error messages.
        if (list.isEmpty()) {
            throw new EmptySourceForResolveDefaultException();
        }

        // The type name comes from the first element's runtime class and is used only to describe
        // a failure when the predicate does not match exactly one item.
        return ListUtil.getSingleMatchingOrThrow(list, predicate, list.iterator().next().getClass().getSimpleName(),
                "matching predicate " + predicate);
    }
}
