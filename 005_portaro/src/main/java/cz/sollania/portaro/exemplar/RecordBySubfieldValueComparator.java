package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;

import java.util.Comparator;
import java.util.Optional;

import lombok.NonNull;

/**
 * Orders records by the raw value of a subfield in the first repetition of a field (e.g. d787 g),
 * compared as text; records without such value come last.
 */
public final class RecordBySubfieldValueComparator {

    private RecordBySubfieldValueComparator() {
    }

    public static Comparator<Record> byFirstRepetition(@NonNull String fieldCode, @NonNull String subfieldCode) {
        return Comparator.comparing(
                record -> firstRepetitionSubfieldValue(record, fieldCode, subfieldCode).orElse(null),
                Comparator.nullsLast(Comparator.<String>naturalOrder())
        );
    }

    private static Optional<String> firstRepetitionSubfieldValue(Record record, String fieldCode, String subfieldCode) {
        return record.streamFields(By.code(fieldCode))
                .findFirst()
                .flatMap(field -> field.streamFields(By.code(subfieldCode)).findFirst())
                .filter(Field::hasValue)
                .map(Field::getRaw);
    }
}
