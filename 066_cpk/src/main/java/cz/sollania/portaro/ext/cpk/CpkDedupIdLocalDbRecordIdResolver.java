/*
 * Maps CPK identifiers to local record UUIDs within a context, either from a single main id or
 * from a set of dedup ids. Empty is returned when nothing maps.
 */
package cz.sollania.portaro.ext.cpk;

import cz.sollania.portaro.commons.contextual.ContextualProvider;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

public interface CpkDedupIdLocalDbRecordIdResolver<CTX> {

    Optional<UUID> find(@NonNull String mainId, @NonNull CTX ctx);

    Optional<UUID> find(@NonNull Collection<String> dedupIds, @NonNull CTX ctx);

    /**
     * Wraps this resolver in ConditionalCpkDedupIdLocalDbRecordIdResolver, so both lookups yield
     * empty whenever the flag is false for the context.
     */
    default CpkDedupIdLocalDbRecordIdResolver<CTX> optionallyEnabled(
            ContextualProvider<CTX, @NonNull Boolean> enabledProvider) {
        return new ConditionalCpkDedupIdLocalDbRecordIdResolver<>(enabledProvider, this);
    }

}
