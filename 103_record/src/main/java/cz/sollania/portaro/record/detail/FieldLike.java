package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.NonNull;

/**
 * Representative for a field which has its id and type (ID) at least
 */
public interface FieldLike extends WithFieldId, WithFieldTypeId, WithCode {

	/**
	 * Narrowed to non-null so every field-like object is addressable by id.
	 */
	@Override
	@NonNull
	FieldId getFieldId();

	@Override
	@JsonIgnore
	@NonNull
	FieldTypeId fieldTypeId();

	boolean hasRecordLink();
}
