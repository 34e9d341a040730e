/*
 * Immutable holder pairing a record reference with an optional label and a display text.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Value which is part of a record with ID.
 *
 */
public record SimpleRecordSubfieldValueHolder(@NonNull RecordFieldValue value,
                                               @Nullable String label,
                                               @NonNull Text text) implements RecordFieldValueHolder {

    /**
     * Equality and hash code use only the record reference. Two holders for the same record with
     * different labels or texts therefore collapse into one in sets and maps.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        return o instanceof SimpleRecordSubfieldValueHolder that && value().equals(that.value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }

}
