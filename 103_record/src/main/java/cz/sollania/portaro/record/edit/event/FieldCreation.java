/*
 * A field modification where a field gained a value, so only newValue exists.
 */
package cz.sollania.portaro.record.edit.event;

import cz.sollania.portaro.record.detail.value.FieldValue;

import lombok.NonNull;

public record FieldCreation(@NonNull FieldValue<?, ?> newValue) implements NewValuedFieldModification {
}
