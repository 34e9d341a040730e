/*
 * The factories fix the combinations built here. A self link or a refholder sibling is paired with
 * a custom entry subfield. A self link or the self record is paired with the native name. A
 * specific field link, a specific field origin or the self record is paired with a field of a
 * given type. Both predicates look only at the search mode of the link side.
 */
package cz.sollania.portaro.record.detail.link;

import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

import static cz.sollania.portaro.record.detail.link.LinkFieldTargetSearchMode.SELF_LINK;
import static cz.sollania.portaro.record.detail.link.LinkFieldTargetSearchMode.SELF_RECORD;

/**
 * <p>Definition of lookup: where the link is found ({@link LinkFieldSpec}) and what is taken from the linked record ({@link LinkedFieldSpec}).</p>
 */
public record LookupDefinition(@NonNull LinkFieldSpec linkFieldSpec, @NonNull LinkedFieldSpec linkedFieldSpec) {
    /**
     * Reads the custom entry subfield from the record that the source field itself links to.
     */
    public static LookupDefinition ofSelfLink(@NonNull String customEntrySubfieldCode) {
        return new LookupDefinition(
                LinkFieldSpec.ofSelfLink(),
                LinkedFieldSpec.ofCustomEntrySubfield(customEntrySubfieldCode)
        );
    }

    public static LookupDefinition ofRefholderToCustomEntrySubfield(@NonNull FieldTypeId refholderTypeId, @NonNull String customEntrySubfieldCode) {
        return new LookupDefinition(
                LinkFieldSpec.ofRefholderField(refholderTypeId),
                LinkedFieldSpec.ofCustomEntrySubfield(customEntrySubfieldCode)
        );
    }

    public static LookupDefinition ofSelfLinkNativeName() {
        return new LookupDefinition(LinkFieldSpec.ofSelfLink(), LinkedFieldSpec.ofNativeName());
    }

    public static LookupDefinition ofSpecificFieldLink(@NonNull FieldTypeId linkFieldTypeId, @NonNull FieldTypeId linkedRecordFieldTypeId) {
        return new LookupDefinition(
                LinkFieldSpec.ofSpecificFieldLink(linkFieldTypeId),
                LinkedFieldSpec.ofSpecific(linkedRecordFieldTypeId)
        );
    }

    public static LookupDefinition ofSpecificFieldOrigin(@NonNull FieldTypeId linkFieldTypeId, @NonNull FieldTypeId linkedRecordFieldTypeId) {
        return new LookupDefinition(
                LinkFieldSpec.ofSpecificFieldOrigin(linkFieldTypeId),
                LinkedFieldSpec.ofSpecific(linkedRecordFieldTypeId)
        );
    }

    public static LookupDefinition ofSelfRecord(@NonNull FieldTypeId linkedFieldTypeId) {
        return new LookupDefinition(
                LinkFieldSpec.ofSelfRecord(),
                LinkedFieldSpec.ofSpecific(linkedFieldTypeId)
        );
    }

    public static LookupDefinition ofSelfRecordNativeName() {
        return new LookupDefinition(
                LinkFieldSpec.ofSelfRecord(),
                LinkedFieldSpec.ofNativeName()
        );
    }

    /**
     * True for SELF_LINK and for SELF_RECORD alike; isSelfRecord tells SELF_RECORD apart on its
     * own.
     */
    public boolean isSelfLinkOfSelfRecord() {
        return linkFieldSpec.linkFieldSearchMode() == SELF_LINK || linkFieldSpec.linkFieldSearchMode() == SELF_RECORD;
    }

    public boolean isSelfRecord() {
        return linkFieldSpec.linkFieldSearchMode() == SELF_RECORD;
    }

    /**
     * For example, ofSelfLinkNativeName() gives "{self:link}:{nativeName}" and ofSelfLink("a")
     * gives "{self:link}:{entryTopfield}.a".
     */
    public String toString() {
        return "{" + linkFieldSpec + "}:" + linkedFieldSpec;
    }
}
