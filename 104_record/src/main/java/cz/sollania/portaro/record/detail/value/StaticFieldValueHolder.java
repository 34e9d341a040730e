package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Simplest field value holder. Use when you're not interested in value construction chained with the value conversion mechanism.
 * Be aware that the value is not of any common type, so make custom use cases as specific as possible.
 *
 */
public record StaticFieldValueHolder(@NonNull Object value, @Nullable String label,
                                     @NonNull Text text) implements FieldValueHolder {

    /**
     * Equality and hash use only the value, so the label and text do not separate holders in sets
     * or maps.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        return o instanceof StaticFieldValueHolder that && value().equals(that.value());
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals; the value type must provide its own equals and
        // hashCode.
        return value().hashCode();
    }
}
