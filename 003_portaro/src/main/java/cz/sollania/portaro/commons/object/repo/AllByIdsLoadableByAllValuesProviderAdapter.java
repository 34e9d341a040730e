/*
 * Answers a by-ids lookup by loading all values and picking out each requested id with
 * ListUtil.getByIdOrThrow. The result follows the order of the ids argument.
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
    public List<E> getAllByIds(@NonNull final List<ID> ids) {
        // Loaded once per call, so every id is searched in the same list instead of triggering one
        // getAll per id.
        final List<E> all = allValuesProvider.getAll();
        return ids.stream()
                .map(id -> ListUtil.getByIdOrThrow(all, id))
                .toList();
    }
}
