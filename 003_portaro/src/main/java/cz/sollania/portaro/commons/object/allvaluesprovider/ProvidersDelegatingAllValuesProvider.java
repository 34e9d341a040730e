/*
 * Adapts a fixed list of single-value providers into an all-values provider. getAll runs the
 * providers through ListUtil.convertStrict with Provider::get, so every provider is queried again
 * on each call and nothing is cached. The constructor is private, so instances come from the of
 * factories.
 */
package cz.sollania.portaro.commons.object.allvaluesprovider;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ProvidersDelegatingAllValuesProvider<E> implements AllValuesProvider<E> {

    @NonNull
    private final List<Provider<E>> providers;

    public static <E> ProvidersDelegatingAllValuesProvider<E> of(@NonNull final List<Provider<E>> providers) {
        return new ProvidersDelegatingAllValuesProvider<>(providers);
    }

    @SafeVarargs
    public static <E> ProvidersDelegatingAllValuesProvider<E> of(@NonNull final Provider<E>... providers) {
        // List.of rejects null elements, so a null provider fails here, at creation, instead of
        // later in getAll.
        return of(List.of(providers));
    }

    @Override
    public List<E> getAll() {
        return ListUtil.convertStrict(providers, Provider::get);
    }
}
