/*
 * Static builders for three basic field shapes. Each field gets a fresh identifier from
 * UuidGenerator.forIdentifier() and no suffix, and each is typed as Field<StringFieldValue>
 * whatever field type is passed. The methods share no state and can be called in any order.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;

import java.util.List;

import lombok.NonNull;

public class FieldFactory {

    @NonNull
    public static Field<StringFieldValue> scalar(@NonNull RecordFieldId recordFieldId,
                                                 @NonNull EditableFieldType<?> fieldType,
                                                 @NonNull StringFieldValue fieldValueHolder) {
        // A scalar field wraps the given value as a successful formula evaluation and has no
        // record link and no subfields.
        return new Field<>(
            UuidGenerator.forIdentifier(),
            recordFieldId,
            fieldType,
            Field.NO_LINK,
            Field.NO_SUFFIX,
            FormulaEvaluation.success(fieldValueHolder),
            Field.noSubfields());
    }

    @NonNull
    public static Field<StringFieldValue> subfielded(@NonNull RecordFieldId recordFieldId,
                                                     @NonNull EditableFieldType<?> fieldType,
                                                     @NonNull List<@NonNull Field<?>> fields) {
        // A subfielded field holds the given child fields but has no value of its own and no link.
        return new Field<StringFieldValue>(
            UuidGenerator.forIdentifier(),
            recordFieldId,
            fieldType,
            Field.NO_LINK,
            Field.NO_SUFFIX,
            Field.<StringFieldValue, String>noValue(),
            fields);
    }

    @NonNull
    public static Field<StringFieldValue> linked(@NonNull RecordFieldId recordFieldId,
                                                 @NonNull EditableFieldType<?> fieldType,
                                                 @NonNull RecordIdFondPair recordLink) {
        // A linked field points at the given record and fond pair and has no value of its own and
        // no subfields.
        return new Field<StringFieldValue>(
            UuidGenerator.forIdentifier(),
            recordFieldId,
            fieldType,
            recordLink,
            Field.NO_SUFFIX,
            Field.<StringFieldValue, String>noValue(),
            Field.noSubfields());
    }
}
