/*
 * Gives a list-based loader a single-id lookup as well. getById goes through
 * DataUtils.getByIdUsingAllByIds with the entity class, while getAllByIds passes straight to the
 * wrapped loader.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ByIdLoadableByAllByIdsLoadable<E, ID> implements IdAndIdsLoadable<E, ID> {

    @NonNull
    private final AllByIdsLoadable<E, ID> allByIdsLoadable;
    @NonNull
    private final Class<E> entityClass;


    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        return DataUtils.getByIdUsingAllByIds(allByIdsLoadable, entityClass, id);
    }

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        return allByIdsLoadable.getAllByIds(ids);
    }

}
