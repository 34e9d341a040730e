/*
 * A record matcher that accepts a field when the field's record-fond pair equals the single pair
 * it holds. Equality and hashing rely on that pair alone, and toString shows its abbreviated id.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;

import lombok.NonNull;

public record RecordIdentifierRecordMatcher(@NonNull RecordIdFondPair recordIdFondPair) implements RecordMatcher {

    public static RecordIdentifierRecordMatcher of(@NonNull RecordIdFondPair recordIdFondPair) {
        return new RecordIdentifierRecordMatcher(recordIdFondPair);
    }

    @Override
    public boolean matches(@NonNull Field<?> field) {
        return field.getRecordIdFondPair().equals(recordIdFondPair);
    }

    @Override
    public boolean equals(Object o) {
        // Instances holding equal pairs are equal, which matches the hashCode below.
        return this == o || o instanceof RecordIdentifierRecordMatcher that && recordIdFondPair.equals(that.recordIdFondPair);
    }

    @Override
    public int hashCode() {
        return recordIdFondPair.hashCode();
    }

    @Override
    public String toString() {
        return recordIdFondPair.id().abbr();
    }
}
