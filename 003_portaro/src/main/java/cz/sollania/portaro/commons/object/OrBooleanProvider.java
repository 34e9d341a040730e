/*
 * Combines boolean providers by logical OR, evaluated afresh on each get; more providers can be
 * added later through registerProviders, which returns the same instance for chaining.
 */
package cz.sollania.portaro.commons.object;

import jakarta.validation.constraints.NotEmpty;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.NonNull;

public class OrBooleanProvider implements Provider<@NonNull Boolean> {
    /**
     * A copy-on-write list lets registration run while get is streaming without a
     * ConcurrentModificationException.
     */
    private final @NonNull List<Provider<Boolean>> providers = new CopyOnWriteArrayList<>();

    @SafeVarargs
    public static OrBooleanProvider of(final @NotEmpty @NonNull Provider<Boolean>... providers) {
        return new OrBooleanProvider()
                .registerProviders(providers);
    }

    @Override
    public Boolean get() {
        // anyMatch stops at the first true; with no providers registered the result is false.
        return providers.stream().anyMatch(Provider::get);
    }

    @SafeVarargs
    public final OrBooleanProvider registerProviders(final @NonNull Provider<Boolean>... providers) {
        this.providers.addAll(Arrays.asList(providers));
        return this;
    }
}
