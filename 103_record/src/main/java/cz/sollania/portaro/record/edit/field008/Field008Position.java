/*
 * Serializable pair of a field 008 position title and its list of static codes.
 */
package cz.sollania.portaro.record.edit.field008;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

public record Field008Position(
		@NonNull String label,
		@NonNull List<Field008StaticCode> codes
) implements Serializable {
}
