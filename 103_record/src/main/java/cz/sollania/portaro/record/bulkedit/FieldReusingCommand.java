/*
 * Criteria matching existing fields for reuse; each non-null component narrows the match, and with
 * all three null any field matches.
 */
package cz.sollania.portaro.record.bulkedit;

import cz.sollania.portaro.record.bulkedit.complex.FieldHavingFieldRequest;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;

import jakarta.annotation.Nullable;

public record FieldReusingCommand(
        @Nullable FieldTypeId type,
        @Nullable FieldId id,
        @Nullable FieldHavingFieldRequest havingField
) {
}
