/*
 * Holds a date with its raw label and display text; equality and hashing use only the Date, so
 * holders with equal dates but different labels match.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;

import java.util.Date;

import lombok.NonNull;

public record DateFieldValueHolder(
        @NonNull Date value,
        @NonNull String label,
        @NonNull Text text
) implements FieldValueHolder {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof DateFieldValueHolder that && value().equals(that.value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }

}
