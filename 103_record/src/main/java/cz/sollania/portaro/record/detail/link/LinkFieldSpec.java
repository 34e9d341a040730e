/*
 * Describes where a source field's link to another record is found, and resolves it against
 * pre-loaded records. The search mode picks the place: the source field itself, its first sibling
 * of a given type, every field of a given type in the source record (read for its link or for its
 * origin), or the source record as such. lookup turns that place into a RecordLinksLookup that
 * holds either the found links or the ids of the fields that lack one.
 * toLinkFieldSpecOnSpecifiedField gives only the id of that place. The field type id must be set
 * for every mode except SELF_LINK and SELF_RECORD.
 */
package cz.sollania.portaro.record.detail.link;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldgroupId;
import cz.sollania.portaro.record.detail.spec.RecordSpec;
import cz.sollania.portaro.record.load.FieldSlot;
import cz.sollania.portaro.record.load.Fieldgroup;
import cz.sollania.portaro.record.load.LoadedRecords;
import cz.sollania.portaro.record.load.RecordLinksLookup;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

import static cz.sollania.portaro.record.detail.link.LinkFieldTargetSearchMode.*;

/**
 * <p>Source of links defined by {@link LinkFieldTargetSearchMode}.</p>
 * <p>
 * It defines how the link or related record can be found:</p>
 * <ul>
 * <li>Self, when the source link field contains key,</li>
 * <li>related with specific source link field type,</li>
 * </ul>
 *
 * @param fieldTypeId          field type id of related source link field
 * @param linkFieldSearchMode search mode for link field
 */
public record LinkFieldSpec(@Nullable FieldTypeId fieldTypeId, @NonNull LinkFieldTargetSearchMode linkFieldSearchMode) {
    /**
     * The two self modes are built with a null field type id. No branch for them in this record
     * calls existingFieldTypeId, which would throw.
     */
    @NonNull public static LinkFieldSpec ofSelfLink() {
        return new LinkFieldSpec(null, SELF_LINK);
    }

    @NonNull public static LinkFieldSpec ofRefholderField(@NonNull FieldTypeId refholderTypeId) {
        return new LinkFieldSpec(refholderTypeId, REFHOLDER_FIELD_LINK);
    }

    @NonNull public static LinkFieldSpec ofSpecificFieldLink(@NonNull FieldTypeId linkFieldTypeId) {
        return new LinkFieldSpec(linkFieldTypeId, SPECIFIC_FIELD_LINK);
    }

    @NonNull public static LinkFieldSpec ofSpecificFieldOrigin(@NonNull FieldTypeId linkFieldTypeId) {
        return new LinkFieldSpec(linkFieldTypeId, SPECIFIC_FIELD_ORIGIN);
    }

    @NonNull public static LinkFieldSpec ofSelfRecord() {
        return new LinkFieldSpec(null, SELF_RECORD);
    }

    /**
     * Convenience method for non-null {@link #fieldTypeId}
     */
    @NonNull public FieldTypeId existingFieldTypeId() {
        // The canonical constructor accepts null for any mode. A spec built without a type id for
        // a mode that needs one therefore fails here, at first use, with a NullPointerException
        // naming the mode.
        return Objects.requireNonNull(fieldTypeId,
                () -> "When " + linkFieldSearchMode + " used, field type id must be specified");
    }

    /**
     * Returns field id of link field with regards to specified source record field.
     */
    @NonNull
    public RecordFieldId toLinkFieldSpecOnSpecifiedField(@NonNull RecordFieldId sourceRecordFieldId) {
        // Only computes the id of the place where the link sits; no record data is read.
        return switch (linkFieldSearchMode) {
            case SELF_LINK, SELF_RECORD -> sourceRecordFieldId;
            // This is the first sibling of the source field that has the refholder type.
            case REFHOLDER_FIELD_LINK -> sourceRecordFieldId.toFirstSiblingOf(existingFieldTypeId());
            // The source field's position is dropped and only its record is kept. The target id
            // comes from toFieldIdWithAllFirstIndices, so it is the same for every source field in
            // that record.
            case SPECIFIC_FIELD_LINK, SPECIFIC_FIELD_ORIGIN -> RecordSpec.ofRecordAndField(sourceRecordFieldId.recordIdFondPair(), existingFieldTypeId().toFieldIdWithAllFirstIndices());
        };
    }

    /**
     * Returns record's link targeted specified by 'this' source.
     * @param sourceNode source node containing source field metadata (id, record)
     * @param loadedRecords all pre-loaded records
     */
    @NonNull
    public RecordLinksLookup lookup(@NonNull ValuableFieldNode<?> sourceNode, @NonNull LoadedRecords loadedRecords) {
        // Missing fields or missing links are reported inside the returned RecordLinksLookup, not
        // by an exception from this method.
        return switch (linkFieldSearchMode) {
            case SELF_LINK -> getRecordLink(sourceNode.id(), loadedRecords);
            // No link is read here: the source record itself is the target.
            case SELF_RECORD -> RecordLinksLookup.of(sourceNode.record());
            case REFHOLDER_FIELD_LINK -> {
                // Resolved the same way as SELF_LINK, but on the refholder sibling instead of the
                // source field.
                RecordFieldId refholderFieldId = sourceNode.id().toFirstSiblingOf(existingFieldTypeId());
                yield getRecordLink(refholderFieldId, loadedRecords);
            }
            case SPECIFIC_FIELD_LINK -> {
                // Collected to a list because the groups are walked twice: once to find slots
                // without a link, and once to gather the links.
                List<Fieldgroup<?, ?>> linkFieldgroup = loadedRecords.streamFieldgroupsByFieldTypeId(sourceNode.record(), existingFieldTypeId()).collect(Collectors.toUnmodifiableList());
                if (linkFieldgroup.isEmpty()) {
                    // No field of this type exists in the source record. The reported id is that
                    // type's first-index field in the source record.
                    yield RecordLinksLookup.ofMissingLinkField(
                            RecordFieldId.of(sourceNode.record(), existingFieldTypeId().toFieldIdWithAllFirstIndices()));
                } else {
                    // Holds the ids of single slots that lack a link. It is a set, so an id seen
                    // twice is reported once. With slots A (linked), B (no link) and C (no link),
                    // the result is {B, C} and no links are returned at all.
                    Set<RecordFieldId> linkMissingFields = linkFieldgroup.stream()
                            .flatMap(fieldgroup -> fieldgroup.streamSlots()
                                    .filter(fieldSlot -> !fieldSlot.hasRecordLink())) //if any link is missing, link is considered to be missing
                            .map(FieldSlot::id)
                            .collect(Collectors.toSet());
                    // Links come out in group order, then in slot order within each group.
                    yield linkMissingFields.isEmpty()
                            ? RecordLinksLookup.of(linkFieldgroup.stream()
                                .flatMap(fieldgroup -> fieldgroup.streamSlots().map(FieldSlot::getExistingRecordLink))
                                .toList())
                            : RecordLinksLookup.ofLinkMissingFields(linkMissingFields);
                }
            }
            case SPECIFIC_FIELD_ORIGIN -> {
                // Same flow as SPECIFIC_FIELD_LINK, but it checks and returns each slot's record
                // origin instead of its record link.
                List<Fieldgroup<?, ?>> originFieldgroup = loadedRecords.streamFieldgroupsByFieldTypeId(sourceNode.record(), existingFieldTypeId()).collect(Collectors.toUnmodifiableList());
                if (originFieldgroup.isEmpty()) {
                    yield RecordLinksLookup.ofMissingOriginField(
                            RecordFieldId.of(sourceNode.record(), existingFieldTypeId().toFieldIdWithAllFirstIndices()));
                } else {
                    Set<RecordFieldId> originMissingFields = originFieldgroup.stream()
                            .flatMap(fieldgroup -> fieldgroup.streamSlots()
                                    .filter(fieldSlot -> !fieldSlot.hasRecordOrigin())) //if any origin is missing, origin is considered to be missing
                            .map(FieldSlot::id)
                            .collect(Collectors.toSet());
                    yield originMissingFields.isEmpty()
                            ? RecordLinksLookup.of(originFieldgroup.stream()
                                .flatMap(fieldgroup -> fieldgroup.streamSlots().map(FieldSlot::getExistingRecordOrigin))
                                .toList())
                            : RecordLinksLookup.ofOriginMissingFields(originMissingFields);
                }
            }
        };
    }

    @NonNull private RecordLinksLookup getRecordLink(RecordDatableId linkFieldOrFieldgroupId, @NonNull LoadedRecords loadedRecords) {
        // The id is either a single field or a whole fieldgroup. Both are turned into a list of
        // slots, so the checks below are shared.
        List<? extends FieldSlot<?, ?>> linkFields = switch (linkFieldOrFieldgroupId) {
            case RecordFieldId linkFieldId ->
                    loadedRecords.findSingleByRecordFieldId(linkFieldOrFieldgroupId.recordIdFondPair(), linkFieldId).stream()
                            .toList();
            case RecordFieldgroupId linkFieldgroupId ->
                    loadedRecords.streamAllByRecordFieldgroupId(linkFieldOrFieldgroupId.recordIdFondPair(), linkFieldgroupId)
                            .toList();
        };
        if (linkFields.isEmpty()) {
            //link field not found
            return RecordLinksLookup.ofMissingLinkField(linkFieldOrFieldgroupId);
        }
        // Unlike SPECIFIC_FIELD_LINK, the result names the requested field or fieldgroup id, not
        // each slot that lacks a link. A group of three slots where one has no link reports only
        // the group id.
        if (linkFields.stream().anyMatch(fieldSlot -> !fieldSlot.hasRecordLink())) {
            //if any link is missing, link is considered to be missing
            return RecordLinksLookup.ofLinkMissingField(linkFieldOrFieldgroupId);
        }
        // Reached only when every slot has a link, so getExistingRecordLink is called on linked
        // slots only.
        return RecordLinksLookup.of(ListUtil.convertStrict(linkFields, FieldSlot::getExistingRecordLink));
    }

    public String toString() {
        // REFHOLDER_FIELD_LINK and SPECIFIC_FIELD_LINK render the same text, so the string alone
        // does not tell these two modes apart.
        return switch (linkFieldSearchMode) {
            case SELF_LINK -> "self:link";
            case SELF_RECORD -> "self:record";
            case REFHOLDER_FIELD_LINK -> existingFieldTypeId() + ":link";
            case SPECIFIC_FIELD_LINK -> existingFieldTypeId() + ":link";
            case SPECIFIC_FIELD_ORIGIN -> existingFieldTypeId() + ":origin";
        };
    }
}
