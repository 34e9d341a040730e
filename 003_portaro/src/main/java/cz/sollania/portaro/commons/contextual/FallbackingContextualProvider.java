/*
 * Combines two providers: the primary is always evaluated first, and the fallback is consulted
 * only when the primary's value is null. The Provider overload adapts a context-free fallback
 * through ContextIgnoringContextualProvider, so both factories end in the same constructor.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.Provider;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static lombok.AccessLevel.PRIVATE;

/**
 * Returns value of primary provider, or value of fallback provider when primary returns null.
 */
@RequiredArgsConstructor(access = PRIVATE)
public class FallbackingContextualProvider<CTX, E> implements ContextualProvider<CTX, @NonNull E> {

    private final @NonNull ContextualProvider<CTX, E> primary;
    private final @NonNull ContextualProvider<CTX, @NonNull E> fallback;

    public static <CTX, E> FallbackingContextualProvider<CTX, E> of(@NonNull ContextualProvider<CTX, E> primary, @NonNull ContextualProvider<CTX, @NonNull E> fallback) {
        return new FallbackingContextualProvider<>(primary, fallback);
    }

    public static <CTX, E> FallbackingContextualProvider<CTX, E> of(@NonNull ContextualProvider<CTX, E> primary, @NonNull Provider<@NonNull E> fallback) {
        // The context-free fallback is wrapped so it can share the ContextualProvider field. It
        // receives no context when called.
        return of(primary, ContextIgnoringContextualProvider.of(fallback));
    }

    @Override
    public @NonNull E getOn(CTX ctx) {
        E primaryValue = primary.getOn(ctx);
        // Only null triggers the fallback. An exception from the primary propagates, and the
        // fallback is not tried.
        if (Objects.nonNull(primaryValue)) {
            return primaryValue;
        }
        return fallback.getOn(ctx);

    }

}
