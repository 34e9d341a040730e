/*
 * Exposes a non-null field identifier that is hidden from JSON.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.NonNull;

public interface WithFieldId {

	@NonNull
	@JsonIgnore
	FieldId getFieldId();

}
