package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.record.RecordIdFondPair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

/**
 * Container of top-level fields whose default mutators keep each field's same-code index in step
 * with its list position; implementations must return the live, mutable list from getFields().
 */
public interface FieldContainer extends FieldStreamSource<Field<?>> {

    /**
     * Adds the field to this container.
     *
     * @param field the field to be added to this container.
     */
    @NonNull
    default Field<?> add(Field<?> field) {
        var fields = getFields();
        fields.add(field);
        // Indexes are recomputed after every change in order, so the appended field gets the next
        // free index for its code.
        recomputeIndexes();
        return field;
    }

    /**
     * Remove first occurence of the specified field from this record, if it is present.
     *
     * @param field field to be removed from this container, if present
     * @return {@code true} if this record contained the specified field
     */
    default boolean remove(Field<?> field) {
        var fields = getFields();
        // Only the first equal element is removed; indexes of later fields with the same code
        // shift down by one.
        if (fields.remove(field)) {
            recomputeIndexes();
            return true;
        }
        return false;
    }

    /**
     * Removes all subfields of this record that are also contained in the specified collection.
     *
     * @param fieldsToRemove collection containing elements to be removed from this collection
     * @return {@code true} if this collection changed as a result of the call
     */
    default boolean removeAll(Collection<Field<?>> fieldsToRemove) {
        var fields = getFields();
        if (fields.removeAll(fieldsToRemove)) {
            recomputeIndexes();
            return true;
        }
        return false;
    }

    /**
     * Removes all fields of this record.<br>
     * The record will be empty after this method returns.
     */
    default boolean clear() {
        var fields = getFields();
        if (fields.isEmpty())
            return false;
        // Unlike add and remove, clearing does not recompute indexes; there are no fields left to
        // renumber. Returns false on an already empty container.
        fields.clear();
        return true;
    }

    default Optional<Field<?>> getFirstFieldByTypeId(@NonNull FieldTypeId typeId) {
        return getFirstField(By.typeId(typeId));
    }

    default Optional<Field<?>> getFirstField(Predicate<? super Field<?>> matcher1,
                                             Predicate<? super Field<?>> matcher2) {
        // Two-level search: first fields matching matcher1, then their direct subfields matching
        // matcher2; the top-level field itself is never returned.
        return streamFields(matcher1)
            .flatMap(field -> field.streamFields(matcher2))
            .findFirst();
    }

    default Optional<Field<?>> getFirstFieldRecursive(@NonNull Predicate<? super Field<?>> matcher) {
        // Breadth-first at this level only: a direct field match wins over any deeper match, even
        // one in an earlier field.
        Optional<Field<?>> matchInFields = streamFields()
            .filter(matcher)
            .findFirst();
        // first search in fields, if not found search in subfields
        if (matchInFields.isPresent()) {
            return matchInFields;
        }
        return this.streamFields()
            .map(field -> field.getFirstFieldRecursive(matcher))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findFirst();
    }

    default List<Field<?>> getFields(Predicate<? super Field<?>> matcher1,
                                     Predicate<? super Field<?>> matcher2) {
        return streamFields(matcher1)
            .flatMap(field -> field.streamFields(matcher2))
            .toList();
    }

    /**
     * Swap positions of the specified fields.<br>
     * If the specified list does not include either of fields, {@code IllegalArgumentException} is thrown.
     *
     * @param field1 field to change the position of
     * @param field2 another field to change the position of
     */
    default void swapFields(Field<?> field1, Field<?> field2) {
        var topFields = getFields();
        // indexOf uses equals, so with duplicate equal fields the first occurrence is swapped.
        int field1Idx = topFields.indexOf(field1);
        int field2Idx = topFields.indexOf(field2);
        Assert.isTrue(field1Idx >= 0, () -> "Field %s is not in this record".formatted(field1));
        Assert.isTrue(field2Idx >= 0, () -> "Field %s is not in this record".formatted(field2));
        // Swapping two fields of the same code changes their order, so their same-code indexes
        // must be renumbered.
        Collections.swap(topFields, field1Idx, field2Idx);
        recomputeIndexes();
    }

    @JsonIgnore
    default void recomputeIndexes() {
        var fields = getFields();
        // Counts fields per code in list order; e.g. codes a, b, a get indexes 0, 0, 1.
        Map<String, Integer> sameCodeIndexes = new HashMap<>(fields.size());
        for (Field<?> subfield : fields) {
            Integer sameCodeIndex = sameCodeIndexes.compute(subfield.getCode(),
                (k, v) -> (v == null) ? 0 : (v + 1));
            // setFieldId replaces the id with one carrying the new index, which changes the
            // field's identity and its equality for id-based lookups.
            subfield.setFieldId(subfield.getFieldId().withIndex(sameCodeIndex));
        }
    }

    @JsonIgnore
    FieldContainer copy(@NonNull RecordIdFondPair recordIdFondPair, @Nullable Integer targetIndex);
}
