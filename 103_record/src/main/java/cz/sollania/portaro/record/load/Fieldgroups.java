/*
 * Groups one record's fields by field type into Fieldgroup objects, keeping two maps of the same
 * groups: a hash map for lookups and a second map for ordered iteration, either sorted by a
 * comparator or in insertion order as chosen at creation. Only getOrCreateFieldgroup writes either
 * map, and it writes both, so they hold the same groups. addFields first fills existing groups
 * with fields of their type, then creates groups for the fields that are left.
 * updateLoadedAndGetNextSpecs lets each group take in newly loaded records and returns the specs
 * still to fetch, together with any pending extra specs. Lookups by nested ids go to the top-level
 * group for that type at the level just below this collection, and then delegate into that group.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldgroupId;
import cz.sollania.portaro.record.detail.spec.RecordIndexedId;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.spec.RecordSpecsAccumulator;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldDisplayType;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class Fieldgroups {

    /**
     * Picks the map behind sortedValues: a TreeMap using FieldTypeId's numerically compatible
     * comparator, or a LinkedHashMap that keeps the order in which groups were first created.
     */
    public enum Ordering {
        NUMERICALLY_COMPATIBLE_ORDER, INSERTION_ORDER,
    }

    @NonNull
    private final RecordIdFondPair record;
    @NonNull
    private final RecordIndexedId id;
    @NonNull
    private final List<EditableFieldType<?>> fieldTypes;
    @NonNull
    private final Map<FieldTypeId, Fieldgroup<?, ?>> sortedMap;
    @NonNull
    private final HashMap<FieldTypeId, Fieldgroup<?, ?>> fastMap;
    /**
     * Holds specs added through addExtraSpecs that have not yet been searched for. It starts as an
     * unmodifiable empty set and is reassigned rather than mutated in place.
     */
    @NonNull
    private RecordSpecSet remainingExtraSpecs = RecordSpecSet.ofEmptyUnmodifiable();

    public static Fieldgroups create(
            @NonNull RecordIdFondPair record,
            @NonNull RecordIndexedId id,
            @NonNull List<EditableFieldType<?>> fieldTypes,
            @NonNull Ordering ordering
    ) {
        // Every child group id is derived from this id, so an id that belongs to a different
        // record fails fast with Spring's IllegalStateException.
        Assert.state(
                id.recordIdFondPair().equals(record),
                () -> "Cannot create fieldgroups for different record: " + id + " vs " + record
        );
        // The switch covers every Ordering constant, so adding a new constant needs a new case
        // here.
        Map<FieldTypeId, Fieldgroup<?, ?>> sortedMap = switch (ordering) {
            case NUMERICALLY_COMPATIBLE_ORDER -> new TreeMap<>(FieldTypeId.NUMERICALLY_COMPATIBLE_SORTER);
            case INSERTION_ORDER -> new LinkedHashMap<>();
        };
        HashMap<FieldTypeId, Fieldgroup<?, ?>> fastMap = new HashMap<>();
        return new Fieldgroups(record, id, fieldTypes, sortedMap, fastMap);
    }

    /**
     * Creates fieldgroups for loadable field types whose whole field is generated
     */
    public void createFieldgroupsForGeneratedFields() {
        // Groups are created in advance only for types that are both loadable and wholly
        // generated, so those types appear even when no stored field of that type was loaded.
        for (var fieldType : fieldTypes) {
            if (FieldDisplayType.ALL_LOADABLE.contains(fieldType.getDisplayType())
                    && fieldType.getFieldStorageBehaviour().wholeFieldGenerated()) {
                getOrCreateFieldgroup(record, fieldType);
            }
        }
    }

    public void addExtraSpecs(@NonNull RecordSpecSet extraSpecs) {
        remainingExtraSpecs = remainingExtraSpecs.addAll(extraSpecs);
    }

    /**
     * Sort specified fields -> put them into right fieldgroups
     */
    public void addFields(@NonNull List<Field<?>> fields) {
        // Fields that belong to another record are rejected before any of them is placed. The
        // failure message is built only when the check fails.
        Assert.state(
                fields.stream()
                        .allMatch(field -> field.getRecordIdFondPair().equals(id.recordIdFondPair())),
                () -> "Some fields are for another record than record adding %s".formatted(id.recordIdFondPair())
        );
        var loadedSubfields = ListCutter.ofCopyOf(fields);
        // Assign loaded fields to corresponding previously created field group
        for (var requiredFieldgroup : fastValues()) {
            // Each cut takes the fields of this group's type out of the remaining items, so
            // afterwards the remainder holds only types that had no group.
            var sameTypeSubfields = loadedSubfields.cut(By.type(requiredFieldgroup.fieldType()));
            // The raw cast is needed because the group's field type parameter is a wildcard.
            requiredFieldgroup.addOrMerge((List) sameTypeSubfields);
        }
        // Fields of types without an existing fieldgroup get a new one
        if (loadedSubfields.hasRemainingItems()) {
            for (Field<?> field : loadedSubfields.remainingItems()) {
                // If several leftover fields share a type, the first one creates the group and the
                // rest merge into it.
                addUndefinedField(field);
            }
        }
    }

    private void addUndefinedField(Field<?> field) {
        // The raw Fieldgroup type lets addOrMerge accept a Field<?> without a type mismatch.
        Fieldgroup fieldgroup = getOrCreateFieldgroup(
                field.getRecordIdFondPair(),
                field.getType()
        );
        fieldgroup.addOrMerge(field);
    }

    @NonNull
    public Fieldgroup<?, ?> getOrCreateFieldgroup(
            @NonNull RecordIdFondPair record,
            @NonNull EditableFieldType<?> type
    ) {
        // The lambda runs only for a type id not seen before, and it also puts the new group into
        // sortedMap. A repeated call for the same type returns the existing group and ignores the
        // record argument.
        return fastMap.computeIfAbsent(
                type.getFieldTypeId(),
                id -> {
                    // this.id is required here because the lambda parameter id shadows the field.
                    Fieldgroup<?, ?> newGroup = Fieldgroup.createEmpty(
                            record,
                            this.id.toSubFieldgroup(type.getFieldTypeId()),
                            type
                    );
                    sortedMap.put(type.getFieldTypeId(), newGroup);
                    return newGroup;
                }
        );
    }

    public RecordSpecSet updateLoadedAndGetNextSpecs(
            @NonNull LoadedRecords loadedRecords,
            @NonNull RecordSpecSet searchedRecordSpecs
    ) {
        // Extra specs that have just been searched are dropped first, so each one is requested
        // only once.
        remainingExtraSpecs = remainingExtraSpecs.minus(searchedRecordSpecs);
        RecordSpecsAccumulator result = RecordSpecsAccumulator.ofCopyOf(remainingExtraSpecs);
        // Iterating over a snapshot means any group added to fastMap during the loop is not
        // visited in this pass and causes no concurrent modification.
        for (var requiredFieldgroup : List.copyOf(fastValues())) {
            result.addAll(requiredFieldgroup.updateLoadedAndGetNextSpecs(loadedRecords, searchedRecordSpecs));
        }
        return result.buildRecordSpecSet();
    }

    public Optional<Fieldgroup<?, ?>> find(@NonNull FieldTypeId fieldTypeId) {
        Fieldgroup<?, ?> fieldgroup = fastMap.get(fieldTypeId);
        if (fieldgroup == null) {
            return Optional.empty();
        }
        return Optional.of(fieldgroup);
    }

    /**
     * If the wanted type is itself a top-level type, only that group is returned. A deeper type is
     * looked up inside its top-level ancestor group.
     */
    public Stream<? extends Fieldgroup<?, ?>> streamFieldgroupsByFieldTypeId(@NonNull FieldTypeId fieldTypeId) {
        Optional<Fieldgroup<?, ?>> fieldgroupOpt = findTopFieldgroupFor(fieldTypeId);
        if (fieldgroupOpt.isEmpty()) {
            return Stream.empty();
        }
        Fieldgroup<?, ?> fieldgroup = fieldgroupOpt.get();
        if (fieldgroup.fieldType().getFieldTypeId().equals(fieldTypeId)) {
            return Stream.of(fieldgroup);
        }
        return fieldgroup.streamFieldgroupsByFieldTypeId(fieldTypeId);
    }

    public Optional<? extends FieldSlot<?, ?>> findSingleByFieldId(@NonNull RecordFieldId recordFieldId) {
        var fieldgroup = findTopFieldgroupFor(recordFieldId.fieldId().toFieldTypeId());
        if (fieldgroup.isEmpty()) {
            return Optional.empty();
        }
        // If the field's parent fieldgroup is this top group, the slot is taken directly at the
        // field's repetition. Otherwise the search continues inside nested groups.
        if (fieldgroup.get().id().equals(recordFieldId.existingParentFieldgroupId())) {
            return Optional.of(fieldgroup.get().getSlot(recordFieldId.fieldId().getRepetition()));
        }
        return fieldgroup.get().findSingleByFieldId(recordFieldId);
    }

    public Stream<? extends FieldSlot<?, ?>> streamAllByFieldgroupId(@NonNull RecordFieldgroupId recordFieldgroupId) {
        Optional<Fieldgroup<?, ?>> fieldgroup = findTopFieldgroupFor(recordFieldgroupId.fieldTypeId());
        if (fieldgroup.isEmpty()) {
            return Stream.empty();
        }
        // If the id names the top group itself, all of its slots are returned. Otherwise the
        // matching nested group is searched for inside it.
        if (fieldgroup.get().id().equals(recordFieldgroupId)) {
            return fieldgroup.get().streamAllSlots();
        }
        return fieldgroup.get().streamAllByFieldgroupId(recordFieldgroupId);
    }

    private Optional<Fieldgroup<?, ?>> findTopFieldgroupFor(@NonNull FieldTypeId fieldTypeId) {
        // Example: for a collection at nesting level 0, the type id is converted to its form at
        // level 1, which is the key the top group is stored under.
        FieldTypeId sameLevelWantedFieldTypeId = fieldTypeId.getOfLevel(id.nestingLevel() + 1);
        return find(sameLevelWantedFieldTypeId);
    }

    public boolean isEmpty() {
        return fastMap.isEmpty();
    }

    @NonNull
    public Collection<Fieldgroup<?, ?>> fastValues() {
        return fastMap.values();
    }

    @NonNull
    public Collection<Fieldgroup<?, ?>> sortedValues() {
        return sortedMap.values();
    }

    @NonNull
    public RecordIndexedId id() {
        return id;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality and hashCode use only the id, so two collections with the same id compare equal
        // whatever groups they hold.
        return this == o || o instanceof Fieldgroups that && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // The text shows the total group count and at most the first five groups in sorted order.
        // The trailing " ..." is always appended, even when nothing was cut off.
        String countString = fastMap.isEmpty() ? "empty" : fastMap.size() + " items";
        String itemsString = sortedMap.entrySet()
                .stream()
                .limit(5)
                .map(Map.Entry::getValue)
                .map(Fieldgroup::toString)
                .collect(Collectors.joining(", "));
        return "Fieldgroups{" + id + " " + countString + (itemsString.isEmpty() ? "" : ": " + itemsString) + " ...}";
    }

}
