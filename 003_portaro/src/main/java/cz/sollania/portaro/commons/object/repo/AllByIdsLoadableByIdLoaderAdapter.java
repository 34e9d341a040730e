/*
 * Gives a single-item loader the by-ids operation too. getById delegates directly. getAllByIds
 * maps the id list through ListUtil.convert with the same getById, so each id costs one separate
 * load.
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
    public E getById(@NonNull final ID id) throws ItemNotFoundException {
        return byIdLoadable.getById(id);
    }

    @Override
    public List<E> getAllByIds(@NonNull final List<ID> ids) {
        return ListUtil.convert(ids, byIdLoadable::getById, false, false, false);
    }

    @Override
    public String toString() {
        // Includes the wrapped loader's toString so the output shows which loader backs the
        // adapter.
        return "AllByIdsLoadableByIdLoaderAdapter{%s}".formatted(byIdLoadable);
    }
}
