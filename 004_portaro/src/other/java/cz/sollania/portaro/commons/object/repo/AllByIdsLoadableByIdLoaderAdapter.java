/*
 * Lifts a single-id loader to list loading. getById passes through, and getAllByIds converts each
 * id with its own getById call via ListUtil.convert, so n ids mean n loads.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AllByIdsLoadableByIdLoaderAdapter<E, ID> implements IdAndIdsLoadable<E, ID> {

    @NonNull
    private final ByIdLoadable<E, ID> byIdLoadable;

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        return byIdLoadable.getById(id);
    }

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        return ListUtil.convert(ids, byIdLoadable::getById, false, false, false);
    }

}
