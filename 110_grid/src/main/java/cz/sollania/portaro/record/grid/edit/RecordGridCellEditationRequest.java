package cz.sollania.portaro.record.grid.edit;

import cz.sollania.portaro.record.edit.fieldshierarchy.SetFieldValueRequest;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.NonNull;

/**
 * Nova hodnota jedne bunky radku: id pole zaznamu (napr. "d245#0.a#0") a hodnota pole.
 */
public record RecordGridCellEditationRequest(
        @NonNull @NotBlank String fieldId,
        @NonNull @NotNull SetFieldValueRequest value
) {}
