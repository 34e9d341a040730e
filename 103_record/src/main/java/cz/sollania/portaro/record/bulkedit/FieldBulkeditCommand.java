/*
 * Pairs the criteria choosing which existing fields to reuse with what to set in them;
 * RecordBulkeditor accepts exactly one reusing entry.
 */
package cz.sollania.portaro.record.bulkedit;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.NonNull;

public record FieldBulkeditCommand(
        @NotEmpty @NonNull List<@Valid FieldReusingCommand> reusing,
        @NonNull FieldSetCommand set
) {
}
