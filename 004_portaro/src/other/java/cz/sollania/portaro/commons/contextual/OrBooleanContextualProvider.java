/*
 * Combines several boolean contextual providers with logical OR, evaluated against the same
 * context.
 */
package cz.sollania.portaro.commons.contextual;

import java.util.List;

import org.springframework.util.Assert;

public class OrBooleanContextualProvider<CTX> implements ContextualProvider<CTX, Boolean> {

    private final List<ContextualProvider<CTX, Boolean>> providers;

    public OrBooleanContextualProvider(List<ContextualProvider<CTX, Boolean>> providers) {
        // An empty list is rejected here with an IllegalArgumentException.
        Assert.notEmpty(providers, "Providers cannot be empty");
        this.providers = providers;
    }

    @SafeVarargs
    public static <CTX> OrBooleanContextualProvider<CTX> of(ContextualProvider<CTX, Boolean>... providers) {
        return new OrBooleanContextualProvider<>(List.of(providers));
    }

    @Override public Boolean getOn(CTX department) {
        // anyMatch stops at the first provider returning true, so list order decides which
        // providers run.
        return providers.stream().anyMatch(provider -> provider.getOn(department));
    }

}
