/*
 * Immutable view model of one field type for the record editor, holding its editor, display
 * settings, indicator types and nested subfield types.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.record.detail.IndicatorType;
import cz.sollania.portaro.record.detail.SubfieldTypeId;
import cz.sollania.portaro.record.edit.FieldDisplayType;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

/**
 * Equality and hash code use only id, so two instances with the same id are equal even if other
 * values differ.
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ViewableEditableFieldType {

	@EqualsAndHashCode.Include
	@NonNull
	String id;
	
	@NonNull
	Text text;
	
	@Nullable
	ValueEditor<?,?,?> editor;
	
	boolean repeatable;
	
	@Nullable
	SubfieldTypeId targetAuthorityLinkedSubfieldType;
	
	/**
	 * Same type nested, forming a tree of field and subfield types.
	 */
	@NonNull
    List<ViewableEditableFieldType> subfieldTypes;
	
	@NonNull
	String code;
	
	@NonNull
	FieldDisplayType displayType;
	
	@Nullable
	Text editNote;
	
	boolean entryElement;
	
	@Nullable
	IndicatorType indicator1Type;
	
	@Nullable
	IndicatorType indicator2Type;
	
}
