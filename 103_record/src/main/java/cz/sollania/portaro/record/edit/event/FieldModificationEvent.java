/*
 * Ties one modification to the field it happened on; withModification returns a copy holding
 * another modification.
 */
package cz.sollania.portaro.record.edit.event;

import cz.sollania.portaro.record.detail.FieldId;

import lombok.NonNull;
import lombok.With;

public record FieldModificationEvent(@NonNull FieldId fieldId,
		@With @NonNull FieldModification modification) {
}
