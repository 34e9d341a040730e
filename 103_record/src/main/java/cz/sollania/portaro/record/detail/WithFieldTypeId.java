/*
 * Exposes a non-null field type identifier through a record-style accessor.
 */
package cz.sollania.portaro.record.detail;

import lombok.NonNull;

public interface WithFieldTypeId {

	@NonNull
	FieldTypeId fieldTypeId();

}
