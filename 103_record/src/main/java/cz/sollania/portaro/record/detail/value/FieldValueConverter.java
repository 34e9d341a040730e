package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import lombok.NonNull;

/**
 * Turns a command into the payload of one field, checked against a requested payload class.
 */
public interface FieldValueConverter {

    /**
     * @param command     the field value command to be converted
     * @param fieldType   field type of converted field
     * @param fieldId     id of field for which value is converted
     * @param payloadType required type of the result payload
     * @param <PAYLOAD>   type of result payload
     * @return {@link FieldPayload} containing converted payload
     */
    <PAYLOAD extends FieldPayload<VH>, VH extends ScalarFieldValue<VH, ?>> PAYLOAD convert(
        @NonNull FieldValueCommand command, @NonNull FieldType<?> fieldType, @NonNull RecordFieldId fieldId, @NonNull Class<PAYLOAD> payloadType
    );

}
