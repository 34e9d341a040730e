/*
 * Names a custom entry subfield, by its code, as the value to read from the linked record;
 * equality and hash depend on that code alone.
 */
package cz.sollania.portaro.record.detail.link;

import lombok.NonNull;

/**
 * Get the value of found custom entry subfield.
 */
public record CustomEntrySubfieldLinkedFieldSpec(@NonNull String customEntrySubfieldCode) implements LinkedFieldSpec {
    public boolean equals(Object o) {
        if (o instanceof CustomEntrySubfieldLinkedFieldSpec that) {
            return customEntrySubfieldCode.equals(that.customEntrySubfieldCode);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return customEntrySubfieldCode.hashCode();
    }

    @Override
    public String toString() {
        // For example, the code "a" renders as "{entryTopfield}.a".
        return "{entryTopfield}." + customEntrySubfieldCode;
    }
}
