package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Finds default value from a list by given default ID when {@link #resolveDefault(Collection)} is called
 */
@AllArgsConstructor
public class DefaultResolverById<E extends Identified<ID>,ID> implements DefaultResolver<E> {

    @NonNull
    private final ID defaultId;

    @Override
    public E resolveDefault(Collection<? extends E> list) throws EmptySourceForResolveDefaultException {
        // The default is looked up in the given list, not loaded elsewhere, so the list must
        // contain an item with defaultId.
        return ListUtil.getByIdOrThrow(list, defaultId);
    }

}
