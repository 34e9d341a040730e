/*
 * Resolves the structured datatype for an editable field type; getIfDatatyped calls get only for
 * field types whose value datatype is present and returns empty otherwise.
 */
package cz.sollania.portaro.record.detail.datatype;

import cz.sollania.portaro.datatype.structured.ScalarStructuredDatatype;
import cz.sollania.portaro.record.edit.EditableFieldType;

import java.util.Optional;

public interface FieldStructuredDatatypeLoader {
	ScalarStructuredDatatype get(EditableFieldType<?> fieldType);
	
	default Optional<ScalarStructuredDatatype> getIfDatatyped(final EditableFieldType<?> fieldType) {
		if (fieldType.getValueDatatype().isPresent()) {
			return Optional.of(get(fieldType));
		}
		
		return Optional.empty();
	}
}
