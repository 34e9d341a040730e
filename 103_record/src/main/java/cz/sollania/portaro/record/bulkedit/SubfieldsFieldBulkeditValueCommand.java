/*
 * Nested bulk edit commands applied to the subfields inside each field matched at the outer level.
 */
package cz.sollania.portaro.record.bulkedit;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

public record SubfieldsFieldBulkeditValueCommand(@NotNull @NotEmpty List<@Valid FieldBulkeditCommand> fields) implements FieldBulkeditValueCommand {
}
