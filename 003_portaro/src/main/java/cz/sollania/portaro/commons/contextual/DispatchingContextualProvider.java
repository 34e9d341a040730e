/*
 * Holds an ordered list of enabled-check and value-provider pairs, built by chained add calls.
 * getOn checks the pairs in list order and returns the value from the first one enabled on the
 * context. When none is enabled, it throws ItemNotFoundException naming desiredType's simple name.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Returns value of the first provider enabled on given context (in order of adding).
 * Throws ItemNotFoundException when no provider is enabled.
 */
@RequiredArgsConstructor
public class DispatchingContextualProvider<CTX, V> implements ContextualProvider<@NonNull CTX, @NonNull V> {

    /**
     * Insertion order is dispatch priority. With pairs A then B both enabled, A's value is
     * returned and B is never evaluated.
     */
    private final @NonNull List<EnablableContextualProvider<CTX, V>> providers = new ArrayList<>();
    /**
     * Used only for the simple name in the not-found exception, not for checking types.
     */
    private final @NonNull Class<V> desiredType;

    public DispatchingContextualProvider<CTX, V> add(@NonNull ContextualProvider<@NonNull CTX, @NonNull Boolean> enabledProvider, @NonNull ContextualProvider<@NonNull CTX, @NonNull V> valueProvider) {
        providers.add(new EnablableContextualProvider<>(enabledProvider, valueProvider));
        return this;
    }

    @Override
    public @NonNull V getOn(@NonNull CTX ctx) throws ItemNotFoundException {
        for (EnablableContextualProvider<CTX,V> provider : providers) {
            if (provider.isEnabledOn(ctx)) {
                // Later pairs are skipped entirely, including their enabled checks. A null from
                // this value provider is returned as is.
                return provider.getValueOn(ctx);
            }
        }
        // An empty list always ends here, since the loop has nothing to check.
        throw new ItemNotFoundException(desiredType.getSimpleName(),
                ctx,
                "No enabled %s provider on context %s".formatted(desiredType.getSimpleName(), ctx),
                Texts.ofNative("No enabled %s provider".formatted(desiredType.getSimpleName()))
        );
    }

    public record EnablableContextualProvider<CTX, V>(
            @NonNull ContextualProvider<@NonNull CTX, @NonNull Boolean> enabledProvider,
            @NonNull ContextualProvider<@NonNull CTX, @NonNull V> valueProvider) {

        boolean isEnabledOn(CTX ctx) {
            // The Boolean is auto-unboxed, so a null from enabledProvider throws
            // NullPointerException here.
            return enabledProvider.getOn(ctx);
        }

        V getValueOn(CTX ctx) {
            return valueProvider.getOn(ctx);
        }

    }

}
