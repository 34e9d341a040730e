/*
 * Combines boolean providers into one whose result is true only when every added provider is true
 * for the given context.
 */
package cz.sollania.portaro.commons.contextual;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class AndBooleanContextualProvider<CTX> implements ContextualProvider<CTX, @NonNull Boolean> {

    @NonNull private final List<ContextualProvider<CTX, @NonNull Boolean>> providers = new ArrayList<>();

    /**
     * Returns this for chaining; the order of adding is the order of evaluation.
     */
    public AndBooleanContextualProvider<CTX> add(ContextualProvider<CTX, @NonNull Boolean> provider) {
        this.providers.add(provider);
        return this;
    }

    @SafeVarargs
    public static <CTX> AndBooleanContextualProvider<CTX> of(ContextualProvider<CTX, @NonNull Boolean> ... providers) {
        var instance = new AndBooleanContextualProvider<CTX>();
        for (ContextualProvider<CTX, @NonNull Boolean> single : providers) {
            instance.add(single);
        }
        return instance;
    }

    @NonNull
    @Override
    public Boolean getOn(CTX department) {
        // allMatch stops at the first false, so later providers are not called, and with no
        // providers the result is true.
        return providers.stream().allMatch(provider -> provider.getOn(department));
    }
}
