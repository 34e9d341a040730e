package cz.sollania.portaro.setting;

import cz.sollania.portaro.id.UuidGenerator;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a custom setting to its ini_file row; a setting not stored yet (no uuid) gets a new
 * uuid.
 */
public class CustomSettingToEntityConverter implements Converter<CustomSetting<String>, CustomSettingEntity> {

    @Override
    public CustomSettingEntity convert(@NonNull CustomSetting<String> customSetting) {
        return new CustomSettingEntity(
                customSetting.getUuid() != null ? customSetting.getUuid() : UuidGenerator.forIdentifier(),
                customSetting.getId().getSection(),
                customSetting.getId().getName(),
                customSetting.getDepartmentId(),
                customSetting.getFondId(),
                customSetting.getValue(),
                customSetting.getNote()
        );
    }
}
