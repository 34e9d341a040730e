/*
 * Contract that builds a field type of class FT for an id and never returns null.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

public interface UnknownFieldTypeProvider<FT extends FieldType<?>> {

	@NonNull
	public FT createUnknownFieldType(@NonNull FieldTypeId typeId);
}
