/*
 * Modifications that carry the value a field had before the change, namely editation and deletion.
 */
package cz.sollania.portaro.record.edit.event;

import cz.sollania.portaro.record.detail.value.FieldValue;

import lombok.NonNull;

public sealed interface OldValuedFieldModification extends FieldModification permits FieldEditation, FieldDeletion {

	@NonNull
	FieldValue<?, ?> oldValue();
}
