/*
 * Answers an id list by fetching every value once per call and resolving each id against that list
 * with ListUtil.getByIdOrThrow. The result keeps the requested order and has one entry per
 * requested id.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AllByIdsLoadableByAllValuesProviderAdapter<E extends Identified<ID>, ID> implements AllByIdsLoadable<E, ID> {

    @NonNull
    private final AllValuesProvider<E> allValuesProvider;


    @Override
    public List<E> getAllByIds(List<ID> ids) {
        var all = allValuesProvider.getAll();
        return ids.stream().map(id -> ListUtil.getByIdOrThrow(all,id)).toList();
    }
}
