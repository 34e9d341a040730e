/*
 * Pairs a record (with its fond) and a field type, and gives that pair a text form of the record
 * UUID, a colon and the field type value. The nested Spring converters translate between that text
 * and the object. Parsing needs a loader, because the text carries only the record UUID and the
 * fond must be looked up.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Identifikuje pole konkrétního záznamu.
 */
public record RecordIdFieldTypeId(@NonNull RecordIdFondPair recordIdFondPair, @NonNull FieldTypeId fieldTypeId) {

    public static final String RECORD_ID_FIELD_TYPE_ID_DELIM = ":";

    public static RecordIdFieldTypeId of(@NonNull RecordIdFondPair recordIdFondPair, @NonNull FieldTypeId fieldTypeId) {
        return new RecordIdFieldTypeId(recordIdFondPair, fieldTypeId);
    }

    public String value() {
        // This is the machine form, for example "<uuid>:<field type value>", which the string
        // converter parses back. toString is a separate, abbreviated display form.
        return recordIdFondPair.id().id() + RECORD_ID_FIELD_TYPE_ID_DELIM + fieldTypeId.value();
    }

    @Override
    public String toString() {
        return recordIdFondPair.id().abbrDelim() + fieldTypeId;
    }

    @RequiredArgsConstructor
    public static class StringToRecordIdFieldTypeIdConverter implements Converter<String, RecordIdFieldTypeId> {
        @NonNull
        private final ByIdLoadable<RecordIdFondPair, UUID> recordFondPairsLoader;

        @Override
        public RecordIdFieldTypeId convert(String string) {
            // A string without the delimiter is rejected here, before any splitting or lookup.
            if (!string.contains(RECORD_ID_FIELD_TYPE_ID_DELIM)) {
                throw new IllegalArgumentException("Invalid format. Expected {recordId}" + RECORD_ID_FIELD_TYPE_ID_DELIM
                        + "{fieldTypeId}, got: " + string);
            }

            // The limit of 2 splits only at the first colon, so "abc:x:y" gives "abc" and "x:y".
            // Any later colons stay with the field type text.
            var parts = string.split(RECORD_ID_FIELD_TYPE_ID_DELIM, 2); // Omezíme split na 2 části
            if (parts.length != 2) {
                throw new IllegalArgumentException("Invalid format. Expected {recordId}" + RECORD_ID_FIELD_TYPE_ID_DELIM
                        + "{fieldTypeId}, got: " + string);
            }

            var recordId = StringToUuidConverter.fromString(parts[0]);
            var fieldTypeId = FieldTypeId.parse(parts[1]);

            // The loader supplies the fond, which the input string does not contain.
            var recordIdFondPair = recordFondPairsLoader.getById(recordId);

            return RecordIdFieldTypeId.of(recordIdFondPair, fieldTypeId);
        }
    }

    public static class RecordIdFieldTypeIdToStringConverter implements Converter<RecordIdFieldTypeId, String> {
        @Override
        public String convert(RecordIdFieldTypeId source) {
            // Prints the record id object itself, where value() uses its inner id, followed by the
            // delimiter and the field type value.
            return source.recordIdFondPair.id() + RECORD_ID_FIELD_TYPE_ID_DELIM + source.fieldTypeId.value();
        }
    }
}
