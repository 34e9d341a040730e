/*
 * Translates subfield codes between the domain form and the stored form: "main", "ind1" and "ind2"
 * become "$", "i1" and "i2" and back, and any other code passes through unchanged. The id helpers
 * apply the same mapping to every code in a field, field type or fieldgroup id.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.FieldgroupId;

import lombok.NonNull;

public class EntityFieldCodeMapper {
    public static final String DB_SUBFIELD_TYPE_ID_SEPARATOR = ".";
    public static final String REFHOLDER_DB_CODE = "$";
    public static final String IND_1_DB_CODE = "i1";
    public static final String IND_2_DB_CODE = "i2";
    /**
     * Reverses codeToDbCode for the three special codes.
     */
    public static String dbCodeToCode(@NonNull String dbSubfieldCode) {
        return switch (dbSubfieldCode) {
            case REFHOLDER_DB_CODE -> "main";
            case IND_1_DB_CODE -> "ind1";
            case IND_2_DB_CODE -> "ind2";
            default -> dbSubfieldCode;
        };
    }
    public static String codeToDbCode(@NullableNotBlank String fieldCode) {
        return switch (fieldCode) {
            case "main" -> REFHOLDER_DB_CODE;
            case "ind1" -> IND_1_DB_CODE;
            case "ind2" -> IND_2_DB_CODE;
            default -> fieldCode;
        };
    }
    public static String fieldIdToDbFieldId(@NonNull FieldId fieldId) {
        return fieldId.remapCodes(EntityFieldCodeMapper::codeToDbCode).value();
    }
    public static String fieldTypeIdToDbFieldTypeId(@NonNull FieldTypeId fieldTypeId) {
        return fieldTypeId.remapCodes(EntityFieldCodeMapper::codeToDbCode).value();
    }
    public static String fieldgroupIdToDbFieldgroupId(@NonNull FieldgroupId fieldgroupId) {
        // A fieldgroup under a parent field becomes the parent's stored field id, a dot and the
        // mapped type code, so a group of type main ends in ".$"; a top-level group is just its
        // mapped type id.
        if(fieldgroupId.hasParentFieldId()) {
            return fieldIdToDbFieldId(fieldgroupId.existingParentFieldId()) + DB_SUBFIELD_TYPE_ID_SEPARATOR + codeToDbCode(fieldgroupId.fieldTypeId().getCode());
        } else {
            return fieldTypeIdToDbFieldTypeId(fieldgroupId.fieldTypeId());

        }
    }
}
