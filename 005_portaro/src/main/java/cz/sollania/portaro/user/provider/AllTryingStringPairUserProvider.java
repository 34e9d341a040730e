/*
 * Combines several string-pair user providers so that one provider failing with an exception does
 * not hide a later provider that can find the user. The list of providers is taken from the
 * contextual provider on every call, so it can differ per context.
 */
package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Tries the providers of the context in order; the first found user wins. When no provider finds
 * a user, the first exception thrown by a provider (if any) is rethrown.
 */
@RequiredArgsConstructor
public class AllTryingStringPairUserProvider<CTX> implements StringPairUserProvider<CTX> {

    @NonNull
    private final ContextualProvider<CTX, ? extends List<? extends StringPairUserProvider<CTX>>> providers;

    @SafeVarargs
    public static <CTX> AllTryingStringPairUserProvider<CTX> of(@NonNull StringPairUserProvider<CTX>... providers) {
        // List.of rejects null elements, so a null provider fails here, when the instance is
        // built. The resulting list is immutable and is returned for every context.
        List<StringPairUserProvider<CTX>> list = List.of(providers);
        return new AllTryingStringPairUserProvider<>(ctx -> list);
    }

    @Override
    public Optional<? extends User> get(CTX ctx, String first, String second) {
        // Only the first exception is kept and later ones are dropped. For example, if A throws, B
        // throws and C returns empty, A's exception is rethrown.
        RuntimeException firstException = null;
        for (StringPairUserProvider<CTX> provider : providers.getOn(ctx)) {
            try {
                Optional<? extends User> user = provider.get(ctx, first, second);
                // A found user ends the loop at once, so later providers are not called. An empty
                // result just moves on to the next provider.
                if (user.isPresent()) {
                    return user;
                }
            } catch (RuntimeException e) {
                if (firstException == null) {
                    firstException = e;
                }
            }
        }
        // This is reached only when no provider found a user. It throws even if some providers
        // returned empty without throwing.
        if (firstException != null) {
            throw firstException;
        }
        return Optional.empty();
    }
}
