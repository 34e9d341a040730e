/*
 * Immutable view entry for one setting value, built only through its two factories.
 * createByDefault yields a read-only, overridable entry flagged as default, with no department,
 * fond, note or error. createByCustom yields an editable, non-default entry whose scope,
 * overridability, effectiveness and error text come from the caller.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.SettingTypeDto;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Value;
import lombok.experimental.FieldNameConstants;

import org.jspecify.annotations.Nullable;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldNameConstants
public class ViewableSettingValue {

    /**
     * Equality and hash code use only this id, so two entries with the same id are equal whatever
     * their values or flags.
     */
    @EqualsAndHashCode.Include String id;
    Object value;
    LabeledIdentified<Integer> department;
    LabeledIdentified<Integer> fond;
    String note;
    boolean editable;
    boolean overridable;
    boolean isDefault;
    boolean effective;
    /**
     * Always null on default entries; customs carry whatever error text their conversion produced.
     */
    @Nullable Text errorText;


    public static ViewableSettingValue createByCustom(
            CustomSetting<Object> dto, LabeledIdentified<Integer> department, LabeledIdentified<Integer> fond,
            boolean overridable, boolean effective, Text errorText
    ) {
        return new ViewableSettingValue(
                dto.getId().getValue(), dto.getValue(), department, fond,
                dto.getNote(), true, overridable, false, effective, errorText
        );
    }

    public static ViewableSettingValue createByDefault(SettingTypeDto<Object> dto, boolean effective) {
        return new ViewableSettingValue(
                CustomSettingId.createForDefault(dto.getId()).getValue(), dto.getValue(), null, null,
                null, false, true, true, effective, null
        );
    }
}
