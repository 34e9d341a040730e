/*
 * Codebook built from an all-values provider plus a by-id lookup. getAll delegates to the
 * provider, findById delegates to the lookup, and getById turns an empty result into
 * ItemNotFoundException. ofIdentified, ofRidentified and ofEmptyIdentified all go through
 * ofCustomId, which chooses the lookup before calling of.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.RIdentified;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Codebook nad daty, které dokáže na vyžádání také načíst všechny položky.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class AllValuesProvidedCodebook<E, ID> implements Codebook<E, ID> {

    @NonNull
    private final AllValuesProvider<E> allValuesProvider;
    @NonNull
    private final ByIdOptLoadable<E, ID> byIdLoader;

    public static <E extends Identified<ID>, ID> AllValuesProvidedCodebook<E, ID> ofIdentified(@NonNull final AllValuesProvider<E> allValuesProvider) {
        return ofCustomId(allValuesProvider, Identified::getId);
    }

    public static <R extends RIdentified<RID>, RID> AllValuesProvidedCodebook<R, RID> ofRidentified(@NonNull final AllValuesProvider<R> allValuesProvider) {
        return ofCustomId(allValuesProvider, RIdentified::getRid);
    }

    public static <E extends Identified<ID>, ID> AllValuesProvidedCodebook<E, ID> ofEmptyIdentified() {
        // List::of acts as the provider, so getAll returns an empty list and every lookup finds
        // nothing.
        return ofIdentified(List::of);
    }

    public static <E, ID> AllValuesProvidedCodebook<E, ID> ofCustomId(@NonNull final AllValuesProvider<E> allValuesProvider,
                                                                      @NonNull final Function<E, ID> itemIdGetter) {
        // When the provider already implements ByIdOptLoadable, its own findById is used and
        // itemIdGetter is ignored. Otherwise each lookup scans all values and compares
        // itemIdGetter results with the id.
        final ByIdOptLoadable<E, ID> byIdLoader = allValuesProvider instanceof ByIdOptLoadable
                ? (ByIdOptLoadable<E, ID>) allValuesProvider
                : new AllValuesIteratingByIdOptLoadable<>(allValuesProvider, itemIdGetter);
        return of(allValuesProvider, byIdLoader);
    }

    public static <E, ID> AllValuesProvidedCodebook<E, ID> of(@NonNull final AllValuesProvider<E> allValuesProvider, @NonNull final ByIdOptLoadable<E, ID> byIdLoader) {
        return new AllValuesProvidedCodebook<>(allValuesProvider, byIdLoader);
    }

    @Override
    public List<E> getAll() {
        return allValuesProvider.getAll();
    }

    @Override
    public E getById(@NonNull final ID id) {
        // A miss calls getAll once more to build the exception, so a failed lookup costs an extra
        // full load.
        return findById(id)
                .orElseThrow(() -> ItemNotFoundException.ofResolvedDesiredItemType(getAll(), id));
    }

    @Override
    public Optional<E> findById(@NonNull final ID id) {
        return byIdLoader.findById(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '[' + allValuesProvider + ']';
    }
}
