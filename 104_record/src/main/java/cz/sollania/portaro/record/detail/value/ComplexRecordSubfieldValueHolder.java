/*
 * Holds a linked record's value with its label, display text and subfield labels; equals and
 * hashCode rely solely on getValue(), so label, text and fieldLabels never affect equality or
 * hashing.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;

import java.util.List;

import lombok.NonNull;

public record ComplexRecordSubfieldValueHolder(
        @NonNull RecordFieldValue value,
        @NonNull String label,
        @NonNull Text text,
        @NonNull List<FieldLabel> fieldLabels
) implements RecordFieldValueHolder {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ComplexRecordSubfieldValueHolder that && getValue().equals(that.getValue());
    }

    @Override
    public int hashCode() {
        return getValue().hashCode();
    }

}
