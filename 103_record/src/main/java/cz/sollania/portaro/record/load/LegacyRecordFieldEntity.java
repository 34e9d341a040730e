/*
 * An immutable row of one legacy stored field: the record it belongs to, a field number with its
 * prefix, a position index, two optional indicators, text content and last-update data, plus
 * string constants used as prefixes. Equality goes by the id alone, not by the other components.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.record.RecordIdentifier;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import java.time.Instant;

import lombok.NonNull;

public record LegacyRecordFieldEntity(
        @NonNull Integer id,
        @NonNull RecordIdentifier recordIdentifier,
        @NotBlank @NonNull String fieldNumberPrefix,
        @NonNull Integer fieldNumber,
        @NonNull Integer index,
        @Nullable @NullableNotBlank String ind1,
        @Nullable @NullableNotBlank String ind2,
        @NotBlank @NonNull String content,
        @NonNull Instant lastUpdateDate,
        @NonNull Integer lastUpdateUserId
) implements IdentifiedRecord<Integer> {

    public static final String SUBFIELDS_DELIMITER_PREFIX = "^";
    public static final String SIMPLE_AUTHORITY_LINK_PREFIX = "" + (char) 2; // start text
    public static final String COMPLEX_AUTHORITY_LINK_PREFIX = "" + (char) 3; // end text

    @Override
    public boolean equals(Object o) {
        // Delegates to ObjectUtil.equalsIdentified with this class in place of the record's
        // default comparison of every component.
        return ObjectUtil.equalsIdentified(this, o, LegacyRecordFieldEntity.class);
    }

    @Override
    public int hashCode() {
        // Hashes getId() instead of every component, matching the id-based equals above.
        return getId().hashCode();
    }

}
