/*
 * Finds one item by id by loading every value from an AllValuesProvider on each call and keeping
 * those whose id, read through idGetter, equals the requested one.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CustomGetterAllByIdsBrowsingByIdLoadable<E, ID> implements ByIdLoadable<E, ID> {

    @NonNull private final Class<E> itemType;
    @NonNull private final Function<@NonNull E, @NonNull ID> idGetter;
    @NonNull private final AllValuesProvider<E> loader;

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        List<E> all = loader.getAll();
        Set<E> matches = all.stream()
            .filter(e -> idGetter.apply(e).equals(id))
            .collect(Collectors.toUnmodifiableSet());
        // Collecting into a set merges equal items, so only distinct matches count: none gives
        // ItemNotFoundException and several give MoreThanOneItemFoundException.
        return DataUtils.requireSingle(matches, itemType, id);
    }
}
