/*
 * Holds an acceptable-value item with its label and display text; equals and hashCode use only the
 * item, so holders that differ just in label or text count as equal.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import lombok.NonNull;

public record AcceptableValueFieldValueHolder(
        @NonNull LabeledIdentified<String> value,
        @NonNull String label,
        @NonNull Text text
) implements FieldValueHolder {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof AcceptableValueFieldValueHolder that && value().equals(that.value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }

}
