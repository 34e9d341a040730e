/*
 * Wraps another dedup-id resolver and checks a per-context boolean before each lookup. When the
 * flag is false, both lookups return empty without calling the delegate. Otherwise the call and
 * its result pass straight through.
 */
package cz.sollania.portaro.ext.cpk;

import cz.sollania.portaro.commons.contextual.ContextualProvider;

import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"enabledProvider", "delegate"}))
public class ConditionalCpkDedupIdLocalDbRecordIdResolver<CTX> implements CpkDedupIdLocalDbRecordIdResolver<CTX> {

    @NonNull private final ContextualProvider<CTX, @NonNull Boolean> enabledProvider;
    @NonNull private final CpkDedupIdLocalDbRecordIdResolver<CTX> delegate;

    @Override
    public Optional<UUID> find(@NonNull String mainId, @NonNull CTX ctx) {
        // The flag is read from the provider on every call and is not cached here.
        if (!enabledProvider.getOn(ctx)) {
            return Optional.empty();
        }

        return delegate.find(mainId, ctx);
    }

    @Override
    public Optional<UUID> find(@NonNull Collection<String> dedupIds, @NonNull CTX ctx) {
        if (!enabledProvider.getOn(ctx)) {
            return Optional.empty();
        }

        return delegate.find(dedupIds, ctx);
    }

}
