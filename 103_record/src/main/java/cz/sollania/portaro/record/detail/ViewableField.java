/*
 * Immutable view of one record field for display and JSON output, in which nested subfields sit in
 * fields and form a tree. Lombok generates getters and with-copy methods. Internal identifiers and
 * the raw value object are hidden from JSON by JsonIgnore, while code, texts, error, link, raw and
 * url are serialized.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.record.LabeledRecordRef;
import cz.sollania.portaro.record.detail.frontend.ErroredFieldResponse;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Field as a part of record.
 */
@Value
@With
public class ViewableField implements ViewableFieldable, ViewableFieldContainer, WithRepetition, Identified<UUID> {

	@Deprecated
	@NonNull
	@JsonIgnore
	UUID id;

	@NonNull
	String code;

	@JsonIgnore
	int repetition;

	@Deprecated
	@NonNull
	@JsonIgnore
	Integer fieldRepetition;

	@Deprecated
	@NonNull
	@JsonIgnore
	String typeId;

	@JsonIgnore
	@NonNull
	FieldTypeId fieldTypeId;

	@NonNull
	Text fieldTypeText;

	@NonNull
	List<ViewableField> fields;

	@NonNull
	Text text;

	@Nullable
	ErroredFieldResponse error;

	@Nullable
	LabeledRecordRef recordLink;

	@Nullable
	String raw;

	@Nullable
	@JsonIgnore
	Object value;

	@NonNull
	@JsonIgnore
	FieldId fieldId;

	boolean url;

	@JsonIgnore
	public @Nullable UUID getRecordId() {
		// Returns null when the field links to no record, rather than failing.
		if (recordLink == null) return null;
		return recordLink.id();
	}

	public boolean hasValue() {
		// Depth-first over the subfield tree, so this is true if this field or any subfield at any
		// depth has a non-null value. A field with a null value and an empty fields list yields
		// false.
		return value != null || fields.stream().anyMatch(ViewableField::hasValue);
	}

	@Override
	@JsonIgnore
	public @NonNull FieldTypeId fieldTypeId() {
		return fieldTypeId;
	}

	@Override
	@JsonIgnore
	public @NonNull FieldType<?> getType() {
		// Always throws, so code holding a ViewableField must use fieldTypeId instead of the full
		// type.
		throw new IllegalStateException("This method is forbidden to use in ViewableField");
	}

	@Override
	@JsonIgnore(false)
	public @NonNull List<ViewableField> getFields() {
		return this.fields;
	}

	@Override
	public @Nullable LabeledRecordRef getRecordLink() {
		return recordLink;
	}

}
