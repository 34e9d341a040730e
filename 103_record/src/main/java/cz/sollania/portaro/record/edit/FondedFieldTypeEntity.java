package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.NonNullOrderedRecord;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.With;

/**
 * Stores fonded display for field type
 */
@With
public record FondedFieldTypeEntity(
    @NonNull Integer fondId,
    @NonNull FieldTypeId fieldTypeId,
    @NonNull FieldDisplayType fieldDisplayType,
    @NonNull FieldRequirementType fieldRequirementType,
    @NonNull Integer order,
    @NonNull List<FieldForceSearchSubject> fieldForceSearchSubject
) implements NonNullOrderedRecord {

    /**
     * Orders by field type only, so entries of different fonds with the same field type compare
     * equal.
     */
    public static final Comparator<FondedFieldTypeEntity> NUMERICALLY_COMPATIBLE_SORTER =
            Comparator.comparing(FondedFieldTypeEntity::fieldTypeId, FieldTypeId.NUMERICALLY_COMPATIBLE_SORTER);

    /**
     * Fond and field type identifies entity
     *
     * @param o other object candidate to compare
     * @return true if fond id and field type id are the same
     */
    @Override
    public boolean equals(Object o) {
        // Identity is fond plus field type only, so a copy made by a with-method still equals the
        // original and replaces it in sets and maps.
        return o instanceof FondedFieldTypeEntity that
                && (fondId.equals(that.fondId) &&
                fieldTypeId.equals(that.fieldTypeId));
    }

    /**
     * Fond and field type identifies entity
     *
     * @return fond id hash code combined with field type id hash code
     */
    @Override
    public int hashCode() {
        // Must hash the same two keys as equals; for example, fondId 5 gives 155 plus the field
        // type hash.
        int result = fondId.hashCode();
        result = 31 * result + fieldTypeId.hashCode();
        return result;
    }
}
