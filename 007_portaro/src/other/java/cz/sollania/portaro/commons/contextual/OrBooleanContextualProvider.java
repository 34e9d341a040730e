/*
 * Combines boolean providers with a logical OR over one shared context. add appends a provider and
 * returns this for chaining, and of builds a combiner from varargs.
 */
package cz.sollania.portaro.commons.contextual;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class OrBooleanContextualProvider<CTX> implements ContextualProvider<CTX, @NonNull Boolean> {

    @NonNull
    private final List<ContextualProvider<CTX, @NonNull Boolean>> providers = new ArrayList<>();

    public OrBooleanContextualProvider<CTX> add(ContextualProvider<CTX, @NonNull Boolean> provider) {
        providers.add(provider);
        return this;
    }

    @SafeVarargs
    public static <CTX> OrBooleanContextualProvider<CTX> of(ContextualProvider<CTX, @NonNull Boolean>... providers) {
        OrBooleanContextualProvider<CTX> instance = new OrBooleanContextualProvider<>();
        for (ContextualProvider<CTX, @NonNull Boolean> single : providers) {
            instance.add(single);
        }
        return instance;
    }

    @Override
    public Boolean getOn(CTX department) {
        // anyMatch stops at the first true, so later providers are not called; with no providers
        // the result is false.
        return providers.stream().anyMatch(provider -> provider.getOn(department));
    }

}
