/*
 * Immutable entry in a setting chain, created only through its two factories because the
 * constructor is private. createByDefault gives a non-editable, overridable default with no
 * department, fond or note. createByCustom gives an editable, non-default entry carrying the
 * caller's department, fond and overridable flag. Equality and hash code use only id.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.SettingTypeDto;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Value;
import lombok.experimental.FieldNameConstants;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldNameConstants
public class ViewableSettingValue {

	public static ViewableSettingValue createByCustom(
			CustomSetting<Object> dto,

			LabeledIdentified<Integer> department,
			LabeledIdentified<Integer> fond,
			boolean overridable,
			boolean effective
	) {
		return new ViewableSettingValue(dto.getId().getValue(), dto.getValue(),
				department,
				fond,
				dto.getNote(),
				true,
				overridable,
				false,
				effective
		);
	}

	public static ViewableSettingValue createByDefault(
			SettingTypeDto<Object> dto,
			boolean effective
	) {
		return new ViewableSettingValue(CustomSettingId.createForDefault(dto.getId()).getValue(), dto.getValue(),
				null,
				null,
				null,
				false,
				true,
				true,
				effective
		);
	}


	@EqualsAndHashCode.Include
	String id;

	Object value;

	LabeledIdentified<Integer> department;

	LabeledIdentified<Integer> fond;

	String note;

	boolean editable;

	boolean overridable;

	boolean isDefault;

	/**
	 * The loader takes the first entry with this flag as the chain's effective value.
	 */
	boolean effective;

}
