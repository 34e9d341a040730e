/*
 * A field modification where a field lost its value, so only oldValue exists.
 */
package cz.sollania.portaro.record.edit.event;

import cz.sollania.portaro.record.detail.value.FieldValue;

import lombok.NonNull;

public record FieldDeletion(@NonNull FieldValue<?, ?> oldValue) implements OldValuedFieldModification {
}
