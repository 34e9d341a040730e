package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Implementation of {@link FieldValueHolder} storing a single String value, optionally with a user-readable label.
 * Equality is based on the value only.
 */
public record StringFieldValueHolder(
    @NonNull String value,
    @Nullable String label,
    @NonNull Text text
) implements FieldValueHolder {

    /**
     * Label and text are left out of equality, so two holders with the same value but different
     * labels are equal; hashCode must stay in step with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        return (o instanceof StringFieldValueHolder that)
            && (this.value().equals(that.value()));
    }

    @Override
    public int hashCode() {
        return this.value().hashCode();
    }
}
