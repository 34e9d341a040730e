/*
 * Builds a codebook over an AllValuesProvider, matching items to ids through a supplied id getter.
 * The static factories are the only way to create one, and ofIdentified uses Identified::getId.
 * Every lookup refetches the full list and scans it.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class AllValuesProvidedCodebook<E, ID> implements Codebook<E, ID> {

    @NonNull
    private final AllValuesProvider<E> allValuesProvider;
    @NonNull
    private final Function<E, ID> itemIdGetter;

    public static <E extends Identified<ID>, ID> AllValuesProvidedCodebook<E, ID> ofIdentified(@NonNull AllValuesProvider<E> allValuesProvider) {
        return new AllValuesProvidedCodebook<>(allValuesProvider, Identified::getId);
    }
    public static <E, ID> AllValuesProvidedCodebook<E, ID> of(@NonNull AllValuesProvider<E> allValuesProvider, @NonNull Function<E, ID> itemIdGetter) {
        return new AllValuesProvidedCodebook<>(allValuesProvider, itemIdGetter);
    }


    @Override
    public List<E> getAll() {
        return allValuesProvider.getAll();
    }

    @Override
    public E getById(@NonNull ID id) {
        // A miss fetches the list a second time to build
        // ItemNotFoundException.ofResolvedDesiredItemType.
        return findById(id).orElseThrow(() -> ItemNotFoundException.ofResolvedDesiredItemType(getAll(), id));
    }

    @Override
    public Optional<E> findById(@NonNull ID id) {
        // This is a linear scan using equals on the extracted id, and if ids repeat, the first
        // match wins.
        return getAll().stream().filter(e -> itemIdGetter.apply(e).equals(id)).findFirst();
    }
}
