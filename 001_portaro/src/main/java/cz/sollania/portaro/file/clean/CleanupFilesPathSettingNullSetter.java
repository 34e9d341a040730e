/*
 * Resets the stored progress of the file clean-up. It saves the clean-up setting for the current
 * department with a null value and keeps the note and uuid of any existing custom value.
 */
package cz.sollania.portaro.file.clean;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingEntity;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingKey;
import cz.sollania.portaro.setting.SettingTypeId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Clears the custom value (ini_file) of the setting holding the last path of the file clean-up, so
 * the next clean-up starts from the beginning.
 */
@RequiredArgsConstructor
public class CleanupFilesPathSettingNullSetter {

    @NonNull private final Saver<CustomSetting<String>, CustomSettingEntity> customSettingSaver;
    @NonNull private final SettingKey<?> settingKey;
    @NonNull private final Provider<@NonNull Integer> departmentIdProvider;
    @NonNull private final CustomSettingLoader customSettingLoader;

    public void setNull() {
        // The id combines the setting's section and name with the current department; its third
        // part is null.
        CustomSettingId id = new CustomSettingId(new SettingTypeId(settingKey.getSection(), settingKey.getName()), departmentIdProvider.get(), null);
        CustomSetting<String> current = customSettingLoader.getByCompleteIdOrCreateEmpty(id);
        // The current setting is loaded first, or an empty one created, so the save carries over
        // the note and uuid and changes only the value.
        customSettingSaver.save(new CustomSetting<>(id, null, current.getNote(), current.getUuid()));
    }
}
