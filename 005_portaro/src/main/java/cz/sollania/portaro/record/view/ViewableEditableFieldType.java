/*
 * Describes a field type for viewing and editing: its editor, flags and nested subfield types,
 * which form a tree of the same record type. Identity rests on id, since equals goes through
 * ObjectUtil.equalsIdentified and hashCode uses only id.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.record.edit.FieldDisplayType;

import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record ViewableEditableFieldType(
		@NonNull String id,
		@NonNull Text text,
		@Nullable ValueEditor<?, ?, ?> editor,
		boolean regenerable,
		boolean repeatable,
		boolean reorderable,
		boolean required,
		@Nullable String singleLinkedRecordSubfieldTypeId,
		@NonNull List<ViewableEditableFieldType> subfieldTypes,
		@NonNull String code,
		@NonNull FieldDisplayType displayType,
		@Nullable Text editNote,
		boolean entryElement) implements IdentifiedRecord<String> {

	@Override
	public boolean equals(Object obj) {
		return ObjectUtil.equalsIdentified(this, obj, ViewableEditableFieldType.class);
	}

	@Override
	public int hashCode() {
		// Replaces the record's default component-wise hash, so other components such as
		// subfieldTypes do not affect hashing.
		return id.hashCode();
	}
}
