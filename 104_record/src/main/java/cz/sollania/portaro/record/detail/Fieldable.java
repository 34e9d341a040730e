/*
 * Common view of a field or subfield: its code and label, its MARC id and kind, raw value, the
 * container that holds it, and whether it holds a record link or a URL.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Labeled;

import org.springframework.lang.Nullable;

public interface Fieldable<TYPE extends FieldType> extends WithCode, Labeled {


	FieldId getMarcId();

	Text getFieldTypeText();

	String getKind();

	@Nullable
	String getRaw();

	@JsonIgnore
	FieldContainer<Field<?, ?>> getParent();

	boolean isOfRecord();

	boolean isUrl();
}
