/*
 * Read contract for a displayable field that joins the type, field-like and label contracts.
 * Implementers supply getRecordLink, and hasRecordLink is derived from it.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.record.LabeledRecordRef;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public interface ViewableFieldable extends WithFieldType, FieldLike, Labeled {

	@Override
	@NonNull FieldId getFieldId();

	@Override
	@JsonIgnore
	@NonNull FieldTypeId fieldTypeId();

	@Override
	@JsonIgnore
	@NonNull FieldType<?> getType();

	Text getFieldTypeText();

	@Nullable String getRaw();

	@Override
	@JsonIgnore
	default boolean hasRecordLink() {
		return getRecordLink() != null;
	}

	@Nullable LabeledRecordRef getRecordLink();

	boolean isUrl();
}
