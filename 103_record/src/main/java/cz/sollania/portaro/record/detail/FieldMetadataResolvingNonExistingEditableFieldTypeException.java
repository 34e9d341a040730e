/*
 * Thrown when a referenced editable field type is missing from the effective fond; the message
 * names both.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.fond.Fond;

public class FieldMetadataResolvingNonExistingEditableFieldTypeException extends RuntimeException {

	public FieldMetadataResolvingNonExistingEditableFieldTypeException(FieldTypeId missingFieldTypeId, Fond effectiveFondId) {
		super("Referenced editable field type '%s' does not exist in effective fond '%s'".formatted(missingFieldTypeId, effectiveFondId));
	}
}
