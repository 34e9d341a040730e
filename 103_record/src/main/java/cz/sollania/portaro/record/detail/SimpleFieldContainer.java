/*
 * Holds a record's fields in a list that add() re-sorts after each insertion, and can copy itself
 * for another record. The copy constructor passes each field to Field.copy with the new record
 * id/fond pair and kinded id, and builds a fresh list from the results.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.record.RecordIdFondPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public class SimpleFieldContainer implements FieldContainer, Serializable {

    @NonNull
    private final List<Field<?>> fields;

    public SimpleFieldContainer() {
        this(new ArrayList<>());
    }

    public SimpleFieldContainer(Collection<Field<?>> fields) {
        // Copies the collection into its own ArrayList, so later changes to the caller's
        // collection do not reach this container.
        this.fields = new ArrayList<>(fields);
    }

    public SimpleFieldContainer(
            @NonNull SimpleFieldContainer original,
            @NonNull RecordIdFondPair newRecordIdFondPair,
            @Nullable Integer kindedId
    ) {
        var newList = new ArrayList<Field<?>>();
        for (Field<?> field : original.fields) {
            newList.add(field.copy(newRecordIdFondPair, kindedId));
        }
        this.fields = newList;
    }

    @JsonIgnore
    @Override
    public @NonNull List<Field<?>> getFields() {
        return fields;
    }

    @Override
    public @NonNull Field<?> add(Field<?> field) {
        var added = FieldContainer.super.add(field);
        // Re-sorting after each add keeps the list in NUMERICALLY_COMPATIBLE_SORTER order wherever
        // the default add put the new field.
        fields.sort(Field.NUMERICALLY_COMPATIBLE_SORTER);
        return added;
    }

    @Override
    public String toString() {
        return "SimpleFieldContainer{with %s fields}".formatted(fields.size());
    }

    @JsonIgnore
    @Override
    public SimpleFieldContainer copy(@NonNull RecordIdFondPair newRecordIdFondPair, @Nullable Integer kindedId) {
        return new SimpleFieldContainer(this, newRecordIdFondPair, kindedId);
    }

}
