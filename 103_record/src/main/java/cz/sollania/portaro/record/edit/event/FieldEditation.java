/*
 * A field modification that replaces one value with another, so it carries both newValue and
 * oldValue.
 */
package cz.sollania.portaro.record.edit.event;

import cz.sollania.portaro.record.detail.value.FieldValue;

import lombok.NonNull;

public record FieldEditation(@NonNull FieldValue<?, ?> newValue, @NonNull FieldValue<?, ?> oldValue)
		implements NewValuedFieldModification, OldValuedFieldModification {

}
