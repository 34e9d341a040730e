/*
 * Exposes the full non-null field type, which is hidden from JSON.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.NonNull;

public interface WithFieldType {

	@JsonIgnore
	@NonNull
	FieldType<?> getType();

}
