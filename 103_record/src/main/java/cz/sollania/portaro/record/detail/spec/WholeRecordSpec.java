/*
 * Asks for every field of one record, identified by its id and fond pair. The matcher is rebuilt
 * from that pair on each call, and the fields spec is one shared all-fields instance. Equality and
 * hashing use the pair alone.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.record.RecordIdFondPair;

import java.util.UUID;

import lombok.NonNull;

public record WholeRecordSpec( @NonNull RecordIdFondPair recordIdFondPair ) implements RecordSpec {

    private static final FieldsSpec ALL_FIELDS = FieldsSpec.ofAll();

    public static WholeRecordSpec of(final @NonNull RecordIdFondPair recordIdFondPair) {
        return new WholeRecordSpec(recordIdFondPair);
    }

    @Override
    public @NonNull RecordMatcher recordMatcher() {
        return RecordIdentifierRecordMatcher.of(recordIdFondPair);
    }

    @Override
    public @NonNull FieldsSpec fieldsSpec() {
        return ALL_FIELDS;
    }

    public @NonNull UUID existingRecordId() {
        return recordIdFondPair.id().id();
    }

    @Override
    public @NonNull FieldedRecordSpec withFieldsSpec(final @NonNull FieldsSpec fieldsSpec) {
        // Narrowing to given fields yields a generic fielded spec for the same record.
        return RecordSpec.ofGeneric(recordIdFondPair, fieldsSpec);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || (o instanceof WholeRecordSpec that && recordIdFondPair.equals(that.recordIdFondPair));
    }

    @Override
    public int hashCode() {
        return recordIdFondPair.hashCode();
    }

    @Override
    public String toString() {
        return recordIdFondPair.id().abbrDelim()
                + "*";
    }
}
