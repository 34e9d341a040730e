/*
 * A field value holding plain text content that must not be empty.
 */
package cz.sollania.portaro.record.load;

import jakarta.validation.constraints.NotEmpty;

import lombok.NonNull;

public record LegacyRecordFieldSimpleValue(@NotEmpty @NonNull String content) implements LegacyRecordFieldValue {
}
