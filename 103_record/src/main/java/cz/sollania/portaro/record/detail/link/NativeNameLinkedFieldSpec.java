package cz.sollania.portaro.record.detail.link;

/**
 * Get the native name of the linked record.
 */
public record NativeNameLinkedFieldSpec() implements LinkedFieldSpec {
    /**
     * All instances are equal, so equality is by type only.
     */
    public boolean equals(Object o) {
        return o instanceof NativeNameLinkedFieldSpec;
    }

    @Override
    public int hashCode() {
        // Constant hash matches type-only equality.
        return 81612315;
    }

    @Override
    public String toString() {
        return "{nativeName}";
    }
}
