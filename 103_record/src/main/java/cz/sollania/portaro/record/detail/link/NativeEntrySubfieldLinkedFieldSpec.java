/*
 * Data-free choice of the native entry subfield, whose instances all compare equal.
 */
package cz.sollania.portaro.record.detail.link;

/**
 * Get the native entry of found link field.
 */
public record NativeEntrySubfieldLinkedFieldSpec() implements LinkedFieldSpec {
    public boolean equals(Object o) {
        return o instanceof NativeEntrySubfieldLinkedFieldSpec;
    }

    @Override
    public int hashCode() {
        // A constant hash matches equals, which treats every instance as equal.
        return 864222887;
    }

    @Override
    public String toString() {
        return "{nativeEntrySubfield}";
    }
}
