/*
 * Holds every repetition of one field type within one record, each as a FieldSlot keyed by
 * repetition number. During loading, fields come in through addOrMerge, and
 * updateLoadedAndGetNextSpecs asks LoadedRecords to resolve this group and each slot, returning
 * the record specs still to be loaded. Formula results arrive through setFormulaEvaluation as a
 * vector and are handed out to the existing slots one by one, creating new slots as needed; a
 * failure is written only into slots without a value. Lookups by field id, fieldgroup id or field
 * type first pick the slot on this group's nesting level and then descend into it.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FdefGeneration;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluations;
import cz.sollania.portaro.record.detail.fn.Vectorization;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldgroupId;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.spec.RecordSpecsAccumulator;
import cz.sollania.portaro.record.detail.value.FailedResult;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

/**
 * The constructor is private and takes only record, id and fieldType, because fieldSlots is
 * initialised inline; instances come from createEmpty.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class Fieldgroup<SLOT_SCALAR extends ScalarFieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE>, SLOT_SCALAR_VALUE>
    implements ValuableFieldNode<VectorFieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE>>, Iterable<FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE>> {

    @lombok.NonNull
    private final RecordIdFondPair record;

    @lombok.NonNull
    private final RecordFieldgroupId id;

    @lombok.NonNull
    private final EditableFieldType<?> fieldType;

    /**
     * Key is the field's repetition number. A HashMap is used, so iterator and streamSlots are
     * unordered, while streamAllSlots sorts by key.
     */
    @lombok.NonNull
    private final Map<Integer, FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE>> fieldSlots = new HashMap<>();

    /**
     * Last error written into the slots. It lets an equal repeated error be skipped, and a
     * successful vector value clears it.
     */
    private @Nullable FailedResult generatedValueError = null;
    /**
     * Link set by setGeneratedRecordLink. It is kept so setGeneratedVectorValue can also pass it
     * to slots it fills or creates later.
     */
    private @Nullable RecordIdFondPair generatedRecordLink = null;

    /**
     * Vytvoří skupinu polí bez polí; u rodiče generovaných polí rovnou založí první prázdné pole.
     */
    public static <SLOT_SCALAR extends ScalarFieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE>, SLOT_SCALAR_VALUE>
    Fieldgroup<SLOT_SCALAR, SLOT_SCALAR_VALUE> createEmpty(
            @lombok.NonNull RecordIdFondPair record,
            @lombok.NonNull RecordFieldgroupId id,
            @lombok.NonNull EditableFieldType<?> fieldType
    ) {
        // The id must belong to the same record as the group, otherwise this throws
        // IllegalStateException.
        Assert.state(id.recordIdFondPair().equals(record),
                () -> "Cannot create empty fieldgroup for different record: " + id + " vs " + record);
        Fieldgroup<SLOT_SCALAR, SLOT_SCALAR_VALUE> fieldgroup = new Fieldgroup<>(record, id, fieldType);
        // A parent of generated fields starts with slot 0, so its generated child fieldgroups
        // exist before any field is loaded.
        if (fieldType.getGeneration() == FdefGeneration.GENERATED_FIELD_PARENT) {
            fieldgroup.createEmptyField(0);
        }
        return fieldgroup;
    }

    public void addOrMerge(@lombok.NonNull List<Field<SLOT_SCALAR>> fields) {
        for (Field<SLOT_SCALAR> field : fields) {
            addOrMerge(field);
        }
    }

    /**
     * Merging is by repetition. A second load of the same repetition replaces the field inside the
     * existing slot, so the slot and whatever it holds are kept and no duplicate slot appears. A
     * new repetition always gets a slot built with generated fieldgroups. A field of another type
     * throws IllegalStateException.
     */
    public void addOrMerge(@lombok.NonNull Field<SLOT_SCALAR> field) {
        Assert.state(field.getType().equals(fieldType),
                () -> "Cannot add (to fieldgroup) field of other type: field " + field + " is not of " + fieldType);
        // ošetřit, že při dvojím načtení nevznikají duplicity
        FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE> fieldSlot = fieldSlots.get(field.getRepetition());
        if (fieldSlot != null) {
            fieldSlot.setField(field);
        } else {
            fieldSlot = FieldSlot.createFilledAndCreateGeneratedFieldgroups(record, field.getRecordFieldId(), fieldType, field);
            fieldSlots.put(field.getRepetition(), fieldSlot);
        }
    }

    public RecordSpecSet updateLoadedAndGetNextSpecs(@lombok.NonNull LoadedRecords loadedRecords, @lombok.NonNull RecordSpecSet searchedRecordSpecs) {
        // Specs this group still lacks. Those already in searchedRecordSpecs are removed next, so
        // only new work is returned, and each slot then adds its own missing specs recursively.
        RecordSpecSet missingSpecs = loadedRecords.resolveAndGetMissingSpecs(searchedRecordSpecs, this);
        RecordSpecSet unsearchedSpecs = missingSpecs.minus(searchedRecordSpecs);
        RecordSpecsAccumulator result = RecordSpecsAccumulator.ofCopyOf(unsearchedSpecs);
        for (FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE> fieldSlot : this) {
            result.addAll(fieldSlot.updateLoadedAndGetNextSpecs(loadedRecords, searchedRecordSpecs));
        }
        return result.buildRecordSpecSet();
    }

    @NonNull @Override
    public RecordIdFondPair record() {
        return record;
    }

    @NonNull @Override
    public RecordFieldgroupId id() {
        return id;
    }

    @NonNull
    public EditableFieldType<?> fieldType() {
        return fieldType;
    }

    @NonNull @Override
    public Optional<Formula<?>> formula() {
        return fieldType.getFormula();
    }

    @NonNull @Override
    public Set<LookupDefinition> lookups() {
        return fieldType.getLookups();
    }

    /**
     * Only a field type nested deeper than this group may be searched. The same type, the same
     * level or a shallower level throws, and the search is delegated to every slot.
     */
    public Stream<Fieldgroup<?, ?>> streamFieldgroupsByFieldTypeId(@lombok.NonNull FieldTypeId fieldTypeId) {
        if (fieldTypeId.equals(id.fieldTypeId()))
            throw new IllegalStateException("Cannot call findSingleByFieldTypeId for same field type as own: " + fieldTypeId);
        if (fieldTypeId.getLevel() == id.nestingLevel())
            throw new IllegalStateException("Cannot call findSingleByFieldTypeId with same nesting level as own: level of " + fieldTypeId + " < level of " + id.fieldTypeId());
        if (fieldTypeId.getLevel() < id.nestingLevel())
            throw new IllegalStateException("Cannot call findSingleByFieldTypeId with nesting level lower than own: level of " + fieldTypeId + " < level of " + id.fieldTypeId());
        return streamSlots().flatMap(fieldSlot -> fieldSlot.streamFieldgroupsByFieldTypeId(fieldTypeId));
    }

    /**
     * Picks the slot on this level for the wanted id. If that slot is the target it is returned,
     * otherwise the search continues inside it; no slot there gives empty.
     */
    public Optional<? extends FieldSlot<?, ?>> findSingleByFieldId(@lombok.NonNull RecordFieldId recordFieldId) {
        Optional<FieldSlot<?, ?>> topSlot = findTopSlotFor(recordFieldId);
        if (topSlot.isEmpty()) return Optional.empty();
        if (topSlot.get().id().equals(recordFieldId)) return topSlot;
        return topSlot.get().findSingleByFieldId(recordFieldId);
    }

    public Stream<? extends FieldSlot<?, ?>> streamAllByFieldgroupId(@lombok.NonNull RecordFieldgroupId recordFieldgroupId) {
        // The top slot is chosen from the wanted fieldgroup's existing parent field id, and the
        // slot then streams the matching groups below it.
        Optional<FieldSlot<?, ?>> topSlot = findTopSlotFor(recordFieldgroupId.existingParentFieldId());
        if (topSlot.isEmpty()) return Stream.empty();
        return topSlot.get().streamAllByFieldgroupId(recordFieldgroupId);
    }

    private Optional<FieldSlot<?, ?>> findTopSlotFor(@lombok.NonNull RecordFieldId recordFieldId) {
        // The wanted id is taken at this group's nesting level, so its repetition selects the slot
        // here.
        FieldId sameLevelWantedFieldId = recordFieldId.fieldId().getOfLevel(id.nestingLevel());
        return find(sameLevelWantedFieldId);
    }

    public Optional<FieldSlot<?, ?>> find(@lombok.NonNull FieldId fieldId) {
        // Only the repetition of the given id is used; its other parts are not compared.
        FieldSlot<?, ?> slot = fieldSlots.get(fieldId.getRepetition());
        if (slot == null) return Optional.empty();
        return Optional.of(slot);
    }

    private Optional<FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE>> findSlot(int index) {
        if (!fieldSlots.containsKey(index)) return Optional.empty();
        return Optional.of(fieldSlots.get(index));
    }

    @NonNull
    public FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE> getSlot(int index) {
        // An empty group gets its own message, separate from a missing index, so each failure can
        // be told apart.
        if (fieldSlots.isEmpty())
            throw new IllegalStateException("Cannot get single slot #" + index + ", no slots present (in fieldgroup " + id + ")");
        return findSlot(index)
                .orElseThrow(() -> new IllegalStateException(
                        "Cannot get single slot #" + index + ", there is no such slot (in fieldgroup " + id + ", slots " + fieldSlots + ")")
                );
    }

    @NonNull
    public Stream<FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE>> streamAllSlots() {
        // Sorted ascending by repetition, unlike iterator and streamSlots.
        return fieldSlots.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(Map.Entry::getValue);
    }

    @NonNull
    public FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE> findAnySlotOrCreate() {
        // This is not read-only. An empty group gets slot 0 created; otherwise the slot with the
        // lowest repetition is returned, e.g. keys {2, 5} give slot 2.
        if (fieldSlots.isEmpty()) {
            return createEmptyField(0);
        } else {
            return fieldSlots.get(fieldSlots.keySet().stream().min(Integer::compareTo).orElseThrow());
        }
    }

    public boolean isFilled() {
        return !fieldSlots.isEmpty();
    }

    @Override
    public boolean hasRecordLink() {
        return streamSlots().anyMatch(FieldSlot::hasRecordLink);
    }

    @Override
    public boolean hasRecordOrigin() {
        return streamSlots().anyMatch(FieldSlot::hasRecordOrigin);
    }

    @Override
    public void setGeneratedRecordLink(@NonNull RecordIdFondPair recordLink) {
        // The link is written only when it changes. update creates slot 0 in an empty group, so
        // the link always has a field to land on.
        if (this.generatedRecordLink == null || !this.generatedRecordLink.equals(recordLink)) {
            this.generatedRecordLink = recordLink;
            update(field -> field.setRecordLink(this.generatedRecordLink));
        }
    }

    @Override
    public boolean hasValueEvaluation() {
        // The emptiness check is needed because allMatch on an empty stream is true; an empty
        // group counts as not evaluated.
        return !fieldSlots.isEmpty() && streamSlots().allMatch(FieldSlot::hasValueEvaluation);
    }

    @NonNull
    @Override
    public FormulaEvaluation<VectorFieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE>> existingValueEvaluation() {
        // Slot evaluations are combined into one vector value, or into the most critical failure
        // when slots failed.
        List<FormulaEvaluation<SLOT_SCALAR>> evals = streamSlots().map(FieldSlot::existingValueEvaluation).toList();
        FormulaEvaluations<SLOT_SCALAR, SLOT_SCALAR_VALUE> formulaEvaluations = FormulaEvaluations.extract(evals);
        return formulaEvaluations.toVectorOrMostCriticalMultiFailEval();
    }

    @Override
    public void setFormulaEvaluation(@NonNull FormulaEvaluation<VectorFieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE>> formulaEval) {
        // Widening to FieldValue lets the result be scalar or vector. vectorize then turns it into
        // a vector, so later steps handle one shape only.
        FormulaEvaluation<? extends FieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE>> maybeScalarEval = formulaEval;
        FormulaEvaluation<VectorFieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE>> sureVectorEval = maybeScalarEval.andThen(
                maybeVectorFieldValue -> {
                    return Vectorization.vectorize(maybeVectorFieldValue, false, null);
                });

        if (sureVectorEval.isFailure()) {
            setGeneratedValueError(sureVectorEval.existingFail());
        } else {
            setGeneratedVectorValue(sureVectorEval.existingSuccess());
        }
    }

    private void setGeneratedVectorValue(@NonNull VectorFieldValue<SLOT_SCALAR, SLOT_SCALAR_VALUE> value) {
        generatedValueError = null;
        // Existing slots are consumed one per vector value. Slots left over when the vector is
        // shorter are not touched.
        ListCutter<FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE>> existingFieldsCutter = ListCutter.ofLinkedListOf(fieldSlots.values());
        // Example: a vector of 3 values and slots {0, 1}. Those two slots get the first two
        // values, and the third value goes to a new slot 2 from createNextEmptyField.
        for (SLOT_SCALAR fieldValueHolder : value.values()) {
            FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE> existingFieldSlot = existingFieldsCutter.hasRemainingItems()
                    ? existingFieldsCutter.cutFirst() : createNextEmptyField();
            existingFieldSlot.setFormulaEvaluation(FormulaEvaluation.success(fieldValueHolder));
            if (this.generatedRecordLink != null) {
                // Newly created slots would otherwise miss the link set earlier on the group.
                existingFieldSlot.setGeneratedRecordLink(this.generatedRecordLink);
            }
        }
    }

    private void setGeneratedValueError(@NonNull FailedResult failedResult) {
        // A repeated, equal error is ignored so the slots are not rewritten on every evaluation
        // pass. Only slots without a value get the error; a slot holding a value keeps it.
        if (this.generatedValueError == null || !this.generatedValueError.equals(failedResult)) {
            this.generatedValueError = failedResult;
            update(field -> {
                if (!field.hasValueHolder()) {
                    field.setError(failedResult);
                }
            });
        }
    }

    /**
     * Applies the change to the field of every slot, in map order.
     */
    private void update(Consumer<Field<SLOT_SCALAR>> update) {
        if (!isFilled()) {
            // bez slotu by nebylo kam změnu zapsat, proto založíme první prázdné pole
            createEmptyField(0);
        }
        for (FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE> fieldSlot : this) {
            update.accept(fieldSlot.field());
        }
    }

    private FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE> createNextEmptyField() {
        // The next index is one past the highest existing repetition, not the first gap: keys {0,
        // 1, 3} give 4, and an empty map gives 0.
        Integer nextIndex = fieldSlots.keySet().stream().max(Comparator.naturalOrder())
                .map(maxExistingIndex -> maxExistingIndex + 1)
                .orElse(0);
        return createEmptyField(nextIndex);
    }

    private FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE> createEmptyField(int index) {
        // Each created field gets a fresh identifier from UuidGenerator. The slot is stored under
        // the repetition of the built field id, which is the same key later used by find and
        // addOrMerge.
        RecordFieldId recordFieldId = id.toRecordFieldId(index);
        Field<SLOT_SCALAR> field = fieldType.createEmptyField(record, recordFieldId.fieldId(), UuidGenerator.forIdentifier());
        // Only a generated-field parent builds child fieldgroups for an empty slot; other types
        // get a plain filled slot.
        FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE> fieldSlot = fieldType.getGeneration() == FdefGeneration.GENERATED_FIELD_PARENT
                ? FieldSlot.createFilledAndCreateGeneratedFieldgroups(record, recordFieldId, fieldType, field)
                : FieldSlot.createFilled(record, recordFieldId, fieldType, field);
        fieldSlots.put(recordFieldId.fieldId().getRepetition(), fieldSlot);
        return fieldSlot;
    }

    @NonNull
    @Override
    public Iterator<FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE>> iterator() {
        return fieldSlots.values().iterator();
    }

    @NonNull
    public Stream<FieldSlot<SLOT_SCALAR, SLOT_SCALAR_VALUE>> streamSlots() {
        return fieldSlots.values().stream();
    }

    @Override
    public final boolean equals(Object o) {
        // Equality and hashCode use only the id, so two groups with the same id but different
        // slots are equal.
        return this == o || o instanceof Fieldgroup<?, ?> that && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Empty groups print a marker instead of an empty list, which makes missing slots visible
        // in logs.
        String slotsPart = fieldSlots.isEmpty() ? "<no-fields>" : (fieldSlots.size() + " slots: " + fieldSlots.values());
        return "Fieldgroup[" + id + " " + slotsPart + "]";
    }

}
