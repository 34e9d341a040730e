package cz.sollania.portaro.setting;

import java.util.List;

import lombok.NonNull;

/**
 * Loads custom setting values (table ini_file).
 */
public interface CustomSettingLoader {

    List<CustomSetting<String>> getAllBySection(@NonNull String section);

    /**
     * Stored value of exactly this id, or a new (not stored, without uuid and value) setting.
     */
    CustomSetting<String> getByCompleteIdOrCreateEmpty(@NonNull CustomSettingId id);
}
