/*
 * Immutable view model of one setting. It holds the setting's type with the default already
 * converted to an object, the ordered list of default and custom values, the value that applies
 * for the requested department, and the editor used to change it. The id, name, section,
 * description, datatype and default getters all read through the wrapped type.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.setting.SettingTypeDto;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ViewableSettingChain {

	@Getter
	@NonNull
	private final SettingTypeDto<Object> type;

	@Getter
	@NonNull
	private final List<ViewableSettingValue> chain;

	/**
	 * This is not marked NonNull, so the constructor accepts null here, while the other three
	 * fields reject it.
	 */
	@Getter
	private final Object effectiveSettingValue;

	@Getter
	@NonNull
	private final ValueEditor<?, ?, ?> editor;


	public String getId() {
		return type.getId().getValue();
	}

	public Object getDefaultValue() {
		return type.getValue();
	}

	public String getName() {
		return type.getId().getName();
	}

	public String getSection() {
		return type.getId().getSection();
	}

	public String getDescription() {
		return type.getDescription();
	}

	public Datatype getDatatype() {
		return type.getDatatype();
	}

}
