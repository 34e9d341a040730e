/*
 * Supplies a default item by loading every value from an AllValuesProvider on each get call and
 * letting a DefaultResolver choose among them. The byFirst factory pairs it with
 * DefaultResolverByFirst, and byId with a DefaultResolverById for the given id.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class DefaultProvider<E> implements Provider<E> {

    @NonNull private final AllValuesProvider<E> allValuesProvider;
    @NonNull private final DefaultResolver<E> defaultResolver;

    public static <E> Provider<E> byFirst(@NonNull AllValuesProvider<E> allValuesProvider) {
        return new DefaultProvider<>(allValuesProvider, new DefaultResolverByFirst<>());
    }

    public static <E extends Identified<ID>, ID> Provider<E> byId(
        @NonNull AllValuesProvider<E> allValuesProvider,
        @NonNull ID defaultId
    ) {
        return new DefaultProvider<>(allValuesProvider, new DefaultResolverById<>(defaultId));
    }

    @Override
    public E get() {
        List<E> all = allValuesProvider.getAll();
        // Nothing is cached, so a change in the value source shows on the next call.
        return defaultResolver.resolveDefault(all);
    }
}
