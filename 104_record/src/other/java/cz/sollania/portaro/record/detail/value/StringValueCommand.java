package cz.sollania.portaro.record.detail.value;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

/**
 * Trivial command for a single String value.
 */
public record StringValueCommand(
    @NotBlank @NonNull String raw
) implements FieldValueCommand {
}
