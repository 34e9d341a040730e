package cz.sollania.portaro.setting;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

/**
 * Loads custom setting values (table ini_file).
 */
public interface CustomSettingLoader extends AllBySectionsLoader<CustomSetting<String>> {

    List<CustomSetting<String>> getAllBySection(@NonNull String section);

    /**
     * Stored values of the setting type (on all departments and fonds).
     */
    List<CustomSetting<String>> getAllByTypeId(@NonNull SettingTypeId typeId);

    /**
     * Stored values set on this department (fk_pujc).
     */
    List<CustomSetting<String>> getAllByDepartmentId(@NonNull Integer departmentId);

    /**
     * Stored value of exactly this id, or a new (not stored, without uuid and value) setting.
     */
    CustomSetting<String> getByCompleteIdOrCreateEmpty(@NonNull CustomSettingId id);

    /**
     * Stored value of exactly this id.
     */
    Optional<CustomSetting<String>> findByCompleteId(@NonNull CustomSettingId id);
}
