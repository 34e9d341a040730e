/*
 * Serializable field 008 position title paired with selectable values of any LabeledIdentified
 * type, instead of fixed static codes.
 */
package cz.sollania.portaro.record.edit.field008;

import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

public record Field008PositionWithDictionaryValue(
		@NonNull String label,
		@NonNull List<? extends LabeledIdentified<?>> values
) implements Serializable {
}
