/*
 * Treats a CPK id as local when it starts with the context's institution key followed by a dot.
 * The rest of the id is parsed as a record UUID. The collection lookup applies this to each dedup
 * id and accepts at most one hit.
 */
package cz.sollania.portaro.ext.cpk;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.StringUtil;

import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"cpkInstitutionKeyProvider"}))
public class PrefixProvidedCpkDedupIdLocalDbRecordIdResolver<CTX> implements CpkDedupIdLocalDbRecordIdResolver<CTX> {

    public static final String DELIMITER = ".";

    @NonNull private final ContextualProvider<CTX, @NonNull String> cpkInstitutionKeyProvider;

    @Override
    public Optional<UUID> find(@NonNull String mainId, @NonNull CTX ctx) {
        return find(ctx, mainId);
    }

    @Override
    public Optional<UUID> find(@NonNull Collection<String> dedupIds, @NonNull CTX ctx) {
        // Example: with key "lib", the ids ["lib.<uuid>", "other.42"] give one UUID. Ids without
        // the prefix drop out, and an empty collection gives an empty list.
        List<UUID> recordIds = dedupIds.stream()
            .flatMap(dedupId -> find(ctx, dedupId).stream())
            .toList();

        // Two or more matching ids are handed to requireMaxOne, with the prefix included in the
        // text it receives.
        return DataUtils.requireMaxOne(recordIds, UUID.class,
            "CPK's dedupId with %s prefix".formatted(getPrefix(ctx)));
    }

    private Optional<UUID> find(@NonNull CTX ctx, String cpkId) {
        String prefix = getPrefix(ctx);

        // A prefixed remainder that is not a valid UUID makes UUID.fromString throw
        // IllegalArgumentException instead of yielding empty.
        return StringUtil.removePrefixOpt(cpkId, prefix)
            .map(UUID::fromString);
    }

    private @NonNull String getPrefix(@NonNull CTX ctx) {
        // The provider is queried on every call: once per id in the collection path, plus once for
        // the message.
        return cpkInstitutionKeyProvider.getOn(ctx) + DELIMITER;
    }

}
