package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Saves a value of the setting as the custom setting (row of ini_file) of the provided department;
 * the note and the row of an existing custom value are kept.
 */
@RequiredArgsConstructor
public class DelegatingValueCustomSettingSaver implements Saver<String, String> {

    @NonNull private final Saver<CustomSetting<String>, CustomSettingEntity> customSettingSaver;
    @NonNull private final SettingKey<?> settingKey;
    @NonNull private final Provider<@NonNull Integer> departmentIdProvider;
    @NonNull private final CustomSettingLoader customSettingLoader;

    @Override
    public @NonNull String save(@NonNull String value) {
        CustomSettingId id = new CustomSettingId(new SettingTypeId(settingKey.getSection(), settingKey.getName()), departmentIdProvider.get(), null);
        CustomSetting<String> current = customSettingLoader.getByCompleteIdOrCreateEmpty(id);
        customSettingSaver.save(new CustomSetting<>(id, value, current.getNote(), current.getUuid()));
        return value;
    }
}
