/*
 * An immutable outcome of resolving record links. It holds either the found links (one or
 * several), or the ids of fields that lack a link field or an origin field. Each factory fills
 * exactly one of the three components and leaves the other two empty. The is* methods test whether
 * a component is non-empty, which tells callers which of the list or set accessors and spec
 * conversions apply.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.detail.spec.RecordSpecCollectors;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

/**
 * Nalezené odkazy na záznamy (může jich být více i žádný), případně pole, kterým chybí odkaz nebo zdroj.
 */
public record RecordLinksLookup(@NonNull List<RecordIdFondPair> recordLinks,
                                @NonNull Set<? extends RecordDatableId> missingLinkFieldIds,
                                @NonNull Set<? extends RecordDatableId> missingOriginFieldIds) {

    /**
     * The link is wrapped in a one-element list, so a lookup built here always satisfies
     * getSingle.
     */
    public static RecordLinksLookup of(@NonNull RecordIdFondPair recordLink) {
        return of(List.of(recordLink));
    }

    public static RecordLinksLookup of(@NonNull List<RecordIdFondPair> recordLinks) {
        return new RecordLinksLookup(recordLinks, Set.of(), Set.of());
    }

    /// Neexistuje pole odkazu.
    public static RecordLinksLookup ofMissingLinkField(@NonNull RecordDatableId missingLinkFieldId) {
        // This builds the same lookup as ofLinkMissingField: the id goes into missingLinkFieldIds.
        return new RecordLinksLookup(List.of(), Set.of(missingLinkFieldId), Set.of());
    }

    /// Odkaz na pole vztahu neexistuje.
    public static RecordLinksLookup ofLinkMissingField(@NonNull RecordDatableId linkMissingFieldId) {
        return new RecordLinksLookup(List.of(), Set.of(linkMissingFieldId), Set.of());
    }

    /// Odkaz na pole vztahu neexistuje.
    public static RecordLinksLookup ofLinkMissingFields(@NotEmpty @NonNull Set<? extends RecordDatableId> missingLinkFieldIds) {
        return new RecordLinksLookup(List.of(), missingLinkFieldIds, Set.of());
    }

    /**
     * Neexistuje pole zdroje.
     */
    public static RecordLinksLookup ofMissingOriginField(@NonNull RecordDatableId missingLinkFieldId) {
        // Despite the parameter name, the id goes into missingOriginFieldIds, not the link set.
        return new RecordLinksLookup(List.of(), Set.of(), Set.of(missingLinkFieldId));
    }

    /**
     * Neexistuje pole zdroje.
     */
    public static RecordLinksLookup ofOriginMissingFields(@NotEmpty @NonNull Set<? extends RecordDatableId> missingLinkFieldIds) {
        return new RecordLinksLookup(List.of(), Set.of(), missingLinkFieldIds);
    }

    /**
     * Success depends only on the link list. The missing sets are not consulted, because the
     * factories never fill them together with links.
     */
    public boolean isSuccess() {
        return !recordLinks.isEmpty();
    }

    public boolean isMissingLinkFields() {
        return !missingLinkFieldIds.isEmpty();
    }

    public boolean isMissingOriginFields() {
        return !missingOriginFieldIds.isEmpty();
    }

    /**
     * Vrací seznam nalezených odkazů.
     * Může být prázdný.
     */
    public @NonNull List<RecordIdFondPair> getAll() {
        return recordLinks;
    }

    /**
     * Vrací jediný nalezený odkaz.
     */
    public @NonNull RecordIdFondPair getSingle() {
        // Call this only when exactly one link is expected, such as for lookups built from a
        // single RecordIdFondPair.
        return DataUtils.requireSingle(recordLinks, "RecordIdFondPair", "single record link");
    }

    public @NotEmpty @NonNull Set<? extends RecordDatableId> existingMissingLinkFieldIds() {
        // Returns the component unchanged. Factories other than the missing-link ones leave it
        // empty, so check isMissingLinkFields first.
        return Objects.requireNonNull(missingLinkFieldIds);
    }

    public @NotEmpty @NonNull RecordSpecSet toExistingMissingLinkFieldsSpec() {
        // Each missing id is turned into its own record spec, and all of them are gathered into
        // one RecordSpecSet.
        return missingLinkFieldIds.stream()
                .map(RecordDatableId::toRecordSpec)
                .collect(RecordSpecCollectors.recordSpecsToSpecSet());
    }

    public @NotEmpty @NonNull Set<? extends RecordDatableId> existingMissingOriginFieldIds() {
        // Empty unless the lookup came from an origin factory, so check isMissingOriginFields
        // first.
        return Objects.requireNonNull(missingOriginFieldIds);
    }

    public @NotEmpty @NonNull RecordSpecSet toExistingMissingOriginFieldsSpec() {
        // Works like the link variant, but over the missing origin ids.
        return missingOriginFieldIds.stream()
                .map(RecordDatableId::toRecordSpec)
                .collect(RecordSpecCollectors.recordSpecsToSpecSet());
    }

}
