/*
 * Modifications that carry the value a field has after the change, namely creation and editation.
 */
package cz.sollania.portaro.record.edit.event;

import cz.sollania.portaro.record.detail.value.FieldValue;

import lombok.NonNull;

public sealed interface NewValuedFieldModification extends FieldModification permits FieldCreation, FieldEditation {

	@NonNull
	FieldValue<?, ?> newValue();
}
