/*
 * Pairs a field type id with the string value shown for it.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

public record FieldLabel(
        @NonNull FieldTypeId fieldTypeId,
        @NonNull String value
) {

}
