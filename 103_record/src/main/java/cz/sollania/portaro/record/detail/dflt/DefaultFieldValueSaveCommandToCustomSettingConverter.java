/*
 * Converts a save command into a custom setting of type DEFVAL for storage. The setting name is
 * built from the field type id with each FieldTypeId.DELIMITER replaced by "_". The department and
 * fond ids are copied, with an empty fond stored as null, and the result carries the uuid of the
 * matching stored setting.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingTypeId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class DefaultFieldValueSaveCommandToCustomSettingConverter implements Converter<DefaultFieldValueSaveCommand, CustomSetting<String>> {

    private final @NonNull CustomSettingLoader customSettingLoader;

    @Override
    public CustomSetting<String> convert(@NonNull DefaultFieldValueSaveCommand source) {

        // Produces names in the form CustomSettingToDefaultFieldValueConverter parses back, since
        // it turns "_" into DELIMITER again.
        String settingName = source.fieldTypeId().value().replace(FieldTypeId.DELIMITER, "_");
        CustomSettingId customSettingId = new CustomSettingId(
                new SettingTypeId("DEFVAL", settingName),
                source.department().getId(),
                source.fond().map(BasicIdentified::getId).orElse(null)
        );
        // The lookup uses the complete id, including department and fond, so only a setting for
        // exactly this combination contributes its uuid.
        CustomSetting<String> loadedCustomSetting = customSettingLoader.getByCompleteIdOrCreateEmpty(customSettingId);

        return new CustomSetting<>(
                customSettingId,
                source.value(),
                null,
                loadedCustomSetting.getUuid()
        );

    }
}
