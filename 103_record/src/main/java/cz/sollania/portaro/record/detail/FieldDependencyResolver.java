package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.record.detail.link.LinkedFieldSpec;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.spec.RecordSpec;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;

import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Finds which fields a field's lookup values depend on, so a change to one of them can be traced
 * to the fields that must be refreshed.
 */
@AllArgsConstructor
public class FieldDependencyResolver {

    @NonNull
    private final RecordEntryFieldTypeIdResolver entryFieldTypeIdResolver;

    /**
     * Stream fields which are influencing listing values of specified {@code field}.
     * This includes:<ol>
     *     <li>linking field in current record by which the field is linked
     *     <li>the linked field in target entry to whichh the field is linked (i.e. field identified by field spec specified in lookup)
     * </ol>
     * <p>
     * The field itself is not returned.
     *
     * @param field field holding lookup which is resolved by listing mechanism
     */
    @JsonIgnore
    public Stream<RecordFieldId> streamFieldInfluencers(@NonNull Field<?> field) {
        // Each lookup yields its linking field and, when that linking field is this field itself,
        // the field it points to in the linked record.
        return field.getType().getLookups().stream()
            .<RecordFieldId>mapMulti((lookupDef, consumer) -> {
                // field linking the lookup
                var linkFieldId = lookupDef.linkFieldSpec()
                    .toLinkFieldSpecOnSpecifiedField(field.getRecordFieldId());
                consumer.accept(linkFieldId);
                // field from target entry resolving the lookup
                var linkedFieldId = getLinkedFieldId(field, linkFieldId, lookupDef.linkedFieldSpec());
                // Absent when the field holds no record link or links through another field; then
                // only the linking field id is emitted.
                if (linkedFieldId.isPresent()) {
                    consumer.accept(linkedFieldId.get());
                }
            })
            // the field itself is not its own influencer
            .filter(influencerFullId -> !field.getRecordFieldId().equals(influencerFullId));
    }

    @JsonIgnore
    public boolean isFieldFollowerOf(@NonNull Field<?> field, @NonNull RecordFieldId refInfluencer) {
        // Recomputes the whole influencer stream per call; cost grows with the number of lookups
        // of the field's type.
        return streamFieldInfluencers(field).anyMatch(influencer -> influencer.equals(refInfluencer));
    }

    @NonNull
    private Optional<RecordFieldId> getLinkedFieldId(@NonNull Field<?> field,
                                                     @NonNull RecordFieldId linkFieldId,
                                                     @NonNull LinkedFieldSpec linkedFieldSpec) {
        // skip lookups which do not resolve link
        if (!field.hasRecordLink()) {
            return Optional.empty();
        }
        // skip lookups whose linking field is not this field
        if (!linkFieldId.equals(field.getRecordFieldId())) {
            return Optional.empty();
        }
        var linkedFieldType = entryFieldTypeIdResolver.getLinkedFieldType(
            field.getExistingRecordLink().fond(), linkedFieldSpec);
        // Targets the first occurrence at every level of the linked field type in the linked
        // record.
        var linkedFieldId = RecordSpec.ofRecordAndField(
            field.getExistingRecordLink(), linkedFieldType.toFieldIdWithAllFirstIndices());
        return Optional.of(linkedFieldId);
    }
}
