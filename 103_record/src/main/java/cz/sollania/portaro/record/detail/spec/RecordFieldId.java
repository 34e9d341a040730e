/*
 * Identifies one field of one record and also serves as a record spec that selects exactly that
 * field, matched by record identity plus a single-field FieldsSpec. Navigation helpers move to the
 * parent field, the parent fieldgroup, the first sibling of a type or a sub-fieldgroup, keeping
 * the same record and fond pair. Equality accepts any FieldedRecordSpec with an equal matcher and
 * fields spec, while hashing uses only the pair and the field id.
 */
package cz.sollania.portaro.record.detail.spec;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Set;

import lombok.NonNull;

import org.springframework.util.Assert;

public record RecordFieldId(@NonNull RecordIdFondPair recordIdFondPair, @NonNull FieldId fieldId) implements RecordIndexedId, FieldedRecordSpec, RecordDatableId {
    public static RecordFieldId of(@NonNull RecordIdFondPair recordIdFondPair, @NonNull FieldId fieldId) {
        return new RecordFieldId(recordIdFondPair, fieldId);
    }

    @JsonIgnore
    public boolean hasParentFieldId() {
        return this.fieldId.hasParent();
    }

    @JsonIgnore
    public boolean isRootFieldId() {
        return this.fieldId.isRoot();
    }

    @JsonIgnore
    public Fond getFond() {
        return this.recordIdFondPair.fond();
    }

    @JsonIgnore
    @NonNull
    public RecordFieldId existingParentFieldId() {
        // Keeps the record and fond pair and replaces the field id with its parent; the field must
        // have a parent.
        return of(this.recordIdFondPair(), this.fieldId.existingParent());
    }

    @JsonIgnore
    @NonNull
    public RecordFieldId toFirstSiblingOf(FieldTypeId fieldTypeId) {
        // Throws IllegalStateException unless the given type is a sibling of this field's type;
        // the message supplier runs only on failure.
        Assert.state(fieldTypeId.isSiblingWith(this.fieldId.toFieldTypeId()), () -> {
            return "Cannot get sibling of other type (" + fieldTypeId + ") than this (" + this.fieldId + ")";
        });
        return of(this.recordIdFondPair(), this.fieldId.withFirstSiblingOf(fieldTypeId.getCode()));
    }

    @NonNull
    public RecordMatcher recordMatcher() {
        return RecordIdentifierRecordMatcher.of(this.recordIdFondPair);
    }

    @NonNull
    public FieldsSpec fieldsSpec() {
        // Builds a new single-field spec on each call; equals uses it when comparing with generic
        // specs.
        return FieldsSpec.of(FieldSpec.ofField(fieldId()));
    }

    @NonNull
    public Set<FieldSpec> existingFields() {
        return Set.of(FieldSpec.ofField(fieldId()));
    }

    @NonNull
    public FieldedRecordSpec withFieldsSpec(@NonNull FieldsSpec fieldsSpec) {
        // Returns a generic spec for the same record with the given fields in place of this single
        // field.
        return RecordSpec.ofGeneric(this.recordIdFondPair, fieldsSpec);
    }

    @NonNull
    public RecordFieldgroupId toSubFieldgroup(@NonNull FieldTypeId subTypeId) {
        return RecordFieldgroupId.of(this, subTypeId);
    }

    @NonNull
    public RecordFieldgroupId existingParentFieldgroupId() {
        // The fieldgroup is this field's type under its parent, which is the parent field for a
        // nested field or the record root for a top-level one.
        return RecordFieldgroupId.of(this.existingParentIndexedId(), this.fieldId.toFieldTypeId());
    }

    @NonNull
    public RecordIndexedId existingParentIndexedId() {
        // Chooses the parent field when one exists; otherwise a top-level field's parent is the
        // record root.
        return this.hasParentFieldId() ? this.existingParentFieldId() : RecordRootId.of(this.recordIdFondPair);
    }

    @NonNull
    public RecordIdFieldTypeId toRecordIdFieldTypeId() {
        return RecordIdFieldTypeId.of(this.recordIdFondPair, this.fieldId.toFieldTypeId());
    }

    @NonNull
    public FieldTypeId toFieldTypeId() {
        return this.fieldId.toFieldTypeId();
    }

    @NonNull
    public RecordSpec toRecordSpec() {
        // Already a record spec that selects this field, so it returns itself.
        return this;
    }

    public boolean isEmpty() {
        // Always selects exactly one field, so it is never empty.
        return false;
    }

    public int nestingLevel() {
        return this.fieldId().getLevel();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof RecordFieldId that) {
            return this.recordIdFondPair.equals(that.recordIdFondPair) && this.fieldId.equals(that.fieldId);
        } else {
            if (o instanceof FieldedRecordSpec that2) {
                // Falls back to comparing as a spec, so a generic spec with the same record
                // matcher and this single field compares equal.
                return this.recordMatcher().equals(that2.recordMatcher()) && this.fieldsSpec().equals(that2.fieldsSpec());
            } else {
                return false;
            }
        }
    }

    public int hashCode() {
        int result = this.recordIdFondPair.hashCode();
        result = 31 * result + this.fieldId.hashCode();
        return result;
    }

    public String toString() {
        // Prints the record id in its delimited short form followed by the field id.
        return this.recordIdFondPair.id().abbrDelim() + this.fieldId;
    }

    public @NonNull FieldId fieldId() {
        return this.fieldId;
    }

    @NonNull
    public RecordFieldId withRecordIdFondPair(@NonNull final RecordIdFondPair recordIdFondPair) {
        // Reuses this only when the very same instance is passed; an equal but distinct pair still
        // creates a new record.
        return this.recordIdFondPair == recordIdFondPair ? this : new RecordFieldId(recordIdFondPair, this.fieldId);
    }

    @NonNull
    public RecordFieldId withFieldId(@NonNull final FieldId fieldId) {
        return this.fieldId == fieldId ? this : new RecordFieldId(this.recordIdFondPair, fieldId);
    }
}
