/*
 * A field value that refers to another record by UUID, with an optional suffix that must not be
 * empty when present.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.validation.nullablenotempty.NullableNotEmpty;

import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record LegacyRecordFieldRecordValue(@NonNull UUID recordId, @NullableNotEmpty @Nullable String suffix) implements LegacyRecordFieldValue {
}
