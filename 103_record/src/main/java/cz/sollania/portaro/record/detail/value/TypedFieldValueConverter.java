package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import lombok.NonNull;

/**
 * Interface convertoru pro typové upřesnění obecné hodnoty zadané do pole.
 * @see cz.sollania.portaro.record.detail.Field
 */
public interface TypedFieldValueConverter<COMMAND extends FieldValueCommand, PAYLOAD extends FieldPayload<VH>, VH extends ScalarFieldValue<VH, ?>> {

    /**
     * Turns a generic command into a typed payload for the given field. The implementations shown
     * use fieldId or the command to set origins and ignore fieldType.
     */
    @NonNull
    PAYLOAD convert(
        @NonNull COMMAND command,
        @NonNull FieldType<?> fieldType,
        @NonNull RecordFieldId fieldId
    );

}
