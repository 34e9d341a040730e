/*
 * Wraps one loaded field of a record together with the groups of its subfields, and serves as the
 * node that formula evaluation and link lookup work on. The factory methods build a Fieldgroups
 * container from the field type's subfield types and fill it with the field's child fields.
 * setField later merges a reloaded field into this same slot. updateLoadedAndGetNextSpecs resolves
 * this node against LoadedRecords, then recurses into the fieldgroups, gathering record specs
 * still to be searched. Link, origin and evaluation state live in the wrapped Field, and identity
 * is the RecordFieldId alone.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.fn.Scalarization;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldgroupId;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;

import java.beans.ConstructorProperties;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * The constructor is private, so instances come only from the two factory methods, which always
 * build the fieldgroups first.
 */
@Slf4j
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"record", "id", "fieldType", "field", "fieldgroups"})), access = AccessLevel.PRIVATE)
public final class FieldSlot<SCALAR extends ScalarFieldValue<SCALAR, VALUE>, VALUE> implements ValuableFieldNode<SCALAR> {

    /**
     * Id of the parent record.
     */
    @NonNull
    private final RecordIdFondPair record;

    // Identity of the slot: equals and hashCode use only this, and index() reads its repetition.
    @NonNull
    private final RecordFieldId id;

    // Supplies the subfield types used to build fieldgroups, plus the formula and lookups exposed
    // through the node interface.
    @NonNull
    private final EditableFieldType<?> fieldType;

    /**
     * The field from the originally loaded record.
     */
    @NonNull
    private Field<SCALAR> field;

    // Child slots for the subfields, created once per slot and then extended by setField rather
    // than replaced.
    @NonNull
    private final Fieldgroups fieldgroups;

    // Groups are created in insertion order and only for child fields that the loaded field
    // actually contains.
    public static <VH extends ScalarFieldValue<VH, VALUE>, VALUE> FieldSlot<VH, VALUE> createFilled(@NonNull RecordIdFondPair record,
                                                                                                    @NonNull RecordFieldId id,
                                                                                                    @NonNull EditableFieldType<?> fieldType,
                                                                                                    @NonNull Field<VH> field) {
        final Fieldgroups fieldgroups = Fieldgroups.create(record, id, fieldType.getSubfieldTypes(), Fieldgroups.Ordering.INSERTION_ORDER);
        fieldgroups.addFields(field.getFields());
        return new FieldSlot<>(record, id, fieldType, field, fieldgroups);
    }

    // Unlike createFilled, groups for generated fields are created before the loaded children are
    // added, so those groups exist even when the loaded field has no such subfields.
    public static <VH extends ScalarFieldValue<VH, VALUE>, VALUE> FieldSlot<VH, VALUE> createFilledAndCreateGeneratedFieldgroups(@NonNull RecordIdFondPair record,
                                                                                                                                 @NonNull RecordFieldId recordFieldId,
                                                                                                                                 @NonNull EditableFieldType<?> fieldType,
                                                                                                                                 @NonNull Field<VH> field) {
        final Fieldgroups fieldgroups = Fieldgroups.create(record, recordFieldId, fieldType.getSubfieldTypes(), Fieldgroups.Ordering.INSERTION_ORDER);
        fieldgroups.createFieldgroupsForGeneratedFields();
        fieldgroups.addFields(field.getFields());
        return new FieldSlot<>(record, recordFieldId, fieldType, field, fieldgroups);
    }

    // An equal field is ignored. Otherwise the payload is copied into the existing Field instance
    // instead of reassigning it, so anyone holding field() keeps a live reference, and the new
    // children are merged into the existing fieldgroups.
    public void setField(@NonNull Field<SCALAR> loadedField) {
        if (loadedField.equals(this.field)) {
            return;
        }
        this.field.setPayload(loadedField.getPayload());
        this.fieldgroups.addFields(loadedField.getFields());
    }

    // Example: if searched is {A} and resolving this node reports {A, B} missing, this node
    // contributes {B}, and everything the fieldgroups return for the subtree is added to it.
    public RecordSpecSet updateLoadedAndGetNextSpecs(@NonNull LoadedRecords loadedRecords, @NonNull RecordSpecSet searchedRecordSpecs) {
        final RecordSpecSet missingSpecs = loadedRecords.resolveAndGetMissingSpecs(searchedRecordSpecs, this);
        RecordSpecSet unsearchedSpecs = missingSpecs.minus(searchedRecordSpecs);
        return unsearchedSpecs.addAll(this.fieldgroups.updateLoadedAndGetNextSpecs(loadedRecords, searchedRecordSpecs));
    }

    public Stream<? extends Fieldgroup<?, ?>> streamFieldgroupsByFieldTypeId(@NonNull FieldTypeId fieldTypeId) {
        return fieldgroups.streamFieldgroupsByFieldTypeId(fieldTypeId);
    }

    public Optional<? extends FieldSlot<?, ?>> findSingleByFieldId(@NonNull RecordFieldId recordFieldId) {
        return fieldgroups.findSingleByFieldId(recordFieldId);
    }

    public Stream<? extends FieldSlot<?, ?>> streamAllByFieldgroupId(@NonNull RecordFieldgroupId recordFieldgroupId) {
        return fieldgroups.streamAllByFieldgroupId(recordFieldgroupId);
    }

    // The position of this field among repeated fields of the same type, taken from the repetition
    // of its field id.
    public int index() {
        return this.id.fieldId().getRepetition();
    }

    // ============================================== ValuableFieldNode interface ==============================================

    @Override
    @NonNull
    public RecordIdFondPair record() {
        return record;
    }

    @Override
    @NonNull
    public RecordFieldId id() {
        return this.id;
    }

    @Override
    @NonNull
    public Optional<Formula<?>> formula() {
        return this.fieldType.getFormula();
    }

    @Override
    @NonNull
    public Set<LookupDefinition> lookups() {
        return this.fieldType.getLookups();
    }

    @Override
    public boolean hasRecordLink() {
        return this.field.hasRecordLink();
    }

    @Override
    public boolean hasRecordOrigin() {
        // The interface's origin check is answered by the field's single-origin check.
        return this.field.hasSingleRecordOrigin();
    }

    @NonNull
    public RecordIdFondPair getExistingRecordLink() {
        return this.field.getExistingRecordLink();
    }

    @NonNull
    public RecordIdFondPair getExistingRecordOrigin() {
        return this.field.getExistingRecordOrigin();
    }

    @Override
    public void setGeneratedRecordLink(@NonNull RecordIdFondPair recordLink) {
        // The generated link is stored directly on the wrapped field, so hasRecordLink and
        // getExistingRecordLink see it afterwards.
        this.field.setRecordLink(recordLink);
    }

    @Override
    public boolean hasValueEvaluation() {
        return this.field.hasValueEvaluation();
    }

    @Override
    @NonNull
    public FormulaEvaluation<SCALAR> existingValueEvaluation() {
        return this.field.getExistingValueEvaluation();
    }

    @Override
    public void setFormulaEvaluation(@NonNull FormulaEvaluation<SCALAR> formulaEval) {
        // evaluated value is scalarized before being stored in the field
        FormulaEvaluation<? extends FieldValue<SCALAR, VALUE>> maybeSalarFormulaEval = formulaEval;
        // The line above views the evaluation as yielding general FieldValue results, so that
        // andThen can pass each one through Scalarization.scalarize and the stored evaluation is
        // typed as SCALAR again.
        FormulaEvaluation<SCALAR> sureScalarEval = maybeSalarFormulaEval.andThen(maybeScalarFieldValue -> Scalarization.scalarize(maybeScalarFieldValue, null));
        this.field.setValueEvaluation(sureScalarEval);
    }

    @NonNull
    public Field<SCALAR> field() {
        return this.field;
    }

    @NonNull
    public Fieldgroups fieldgroups() {
        return this.fieldgroups;
    }

    @Override
    public boolean equals(Object o) {
        // Only the RecordFieldId is compared, so two slots for the same field id are equal even if
        // their payloads or fieldgroups differ. This matches hashCode.
        return this == o || o instanceof FieldSlot<?, ?> fieldSlot && id.equals(fieldSlot.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // An empty fieldgroups container prints as a placeholder, so slots without subfields stay
        // readable.
        String fieldgroupsPart = fieldgroups.isEmpty() ? "<no fieldgroups>" : fieldgroups.toString();
        return "Slot[" + field + ", " + fieldgroupsPart + "]";
    }
}
