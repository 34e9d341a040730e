/*
 * Holds one legacy subfield of a record: its code, its position among subfields with the same
 * code, and its value. Equality identifies the subfield by its record and position and ignores the
 * value.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.object.NonNullOrderedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.RecordIdentifier;

import java.util.Objects;

import lombok.NonNull;

public record LegacyRecordSubfield<V extends LegacyRecordFieldValue>(@NonNull RecordIdentifier recordIdentifier,
                                                                     @NonNull String subfieldCode,
                                                                     @NonNull Integer sameCodeIndex,
                                                                     @NonNull V value) implements NonNullOrderedRecord, LegacyRecordFieldable<V> {

    @Override
    public boolean equals(Object o) {
        return ObjectUtil.equals(this, o, LegacyRecordSubfield.class,
                LegacyRecordSubfield::recordIdentifier, LegacyRecordSubfield::subfieldCode, LegacyRecordSubfield::sameCodeIndex);
    }

    @Override
    public int hashCode() {
        // Hashes recordIdentifier.id() rather than the whole identifier, so objects that equals
        // finds equal must also have equal ids.
        return Objects.hash(recordIdentifier.id(), subfieldCode, sameCodeIndex);
    }

}
