package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A {@link DefaultResolver} which defines specific default value using the specified ID.
 * Supposes that the ID is unique and "the only possible matching" or "must be unique for the input list".
 *
 * @param <E> type of items in the list
 * @param <ID> type of the input ID
 */
@RequiredArgsConstructor
public class DefaultResolverById<E extends Identified<ID>, ID> implements DefaultResolver<E> {

    /**
     * Fixed when the resolver is built; every resolve looks up this same ID.
     */
    @NonNull
    private final ID defaultId;

    /**
     * @param list the source list, not empty
     * @return the item matching the specified ID
     * @throws EmptySourceForResolveDefaultException if list to resolve from is empty
     */
    @Override
    @NonNull
    public E resolveDefault(Collection<? extends E> list) throws EmptySourceForResolveDefaultException {
        // Checked first so an empty list gives the dedicated exception rather than a not-found
        // error for the ID.
        if (list.isEmpty()) {
            throw new EmptySourceForResolveDefaultException();
        }

        // A list without the ID fails here rather than falling back to another item.
        return ListUtil.getByIdOrThrow(list, defaultId);
    }
}
