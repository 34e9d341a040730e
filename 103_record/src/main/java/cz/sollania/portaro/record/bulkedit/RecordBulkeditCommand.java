package cz.sollania.portaro.record.bulkedit;

import cz.sollania.portaro.search.MapBackedParams;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Bulk editation operates with many records at once, so the edit description needs to be the same for all of them.
 * This means that instead of field IDs, the matching of fields is done based on some recognized key. For simple cases,
 * field type will suffice. For more complex cases, the combination of type + subfield + subfield value is used.
 */
public record RecordBulkeditCommand(
        @NonNull MapBackedParams selector,
        @NotEmpty @NonNull List<@Valid FieldBulkeditCommand> values,
        @NotNull List<UUID> additionalInvalidatingRecords
) {
}
