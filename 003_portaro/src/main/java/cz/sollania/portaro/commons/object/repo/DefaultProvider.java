package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;

import java.util.Collection;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Provider of default value.
 * Selecting the default value is featured by picking it from all values using "default resolver" - for example just
 * the 1st value or value by specific ID.
 *
 * @param <E> type of the default value
 */
@RequiredArgsConstructor
public class DefaultProvider<E> implements Provider<@NonNull E> {

    @NonNull
    private final Provider<? extends Collection<E>> allValuesProvider;

    @NonNull
    private final DefaultResolver<E> defaultResolver;

    /**
     * The collection is fetched again on every get call, so the default follows current data.
     */
    public static <E> Provider<@NonNull E> byFirst(@NonNull AllValuesProvider<E> allValuesProvider) {
        return new DefaultProvider<>(allValuesProvider::getAll, new DefaultResolverByFirst<>());
    }

    /**
     * Unlike the other factories, the result type does not carry the non-null mark.
     */
    public static <E> Provider<E> byFirst(@NonNull Provider<? extends Collection<E>> allValuesProvider) {
        return new DefaultProvider<>(allValuesProvider, new DefaultResolverByFirst<>());
    }

    public static <E extends Identified<ID>, ID> Provider<@NonNull E> byId(@NonNull AllValuesProvider<E> allValuesProvider, @NonNull ID defaultId) {
        return new DefaultProvider<>(allValuesProvider::getAll, new DefaultResolverById<>(defaultId));
    }

    public static <E extends Identified<ID>, ID> Provider<@NonNull E> byPredicate(@NonNull AllValuesProvider<E> allValuesProvider, @NonNull Predicate<E> predicate) {
        return new DefaultProvider<>(allValuesProvider::getAll, new DefaultResolverByPredicate<>(predicate));
    }

    @NonNull
    @Override
    public E get() {
        // Resolution runs on each call; an empty collection makes get throw
        // EmptySourceForResolveDefaultException.
        Collection<E> all = allValuesProvider.get();
        return defaultResolver.resolveDefault(all);
    }
}
