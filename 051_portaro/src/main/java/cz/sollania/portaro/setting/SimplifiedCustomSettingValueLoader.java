package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.Provider;

import java.util.Optional;

import lombok.NonNull;

/**
 * Reads raw custom setting values (as stored, without conversion and without the setting types)
 * for the start, before the full setting loader is up.
 */
public interface SimplifiedCustomSettingValueLoader {

    /**
     * The custom value (not on a fond) set for the setting on the department, empty when none is
     * set there.
     */
    Optional<CustomSetting<String>> findOnDepartment(@NonNull SettingKey<?> key, @NonNull Integer departmentId);

    /**
     * Provider of the value on the department the id provider gives; it throws
     * {@link IniNotSetException} when no value is set, and gives null when the set value is null.
     */
    default Provider<String> getProvider(@NonNull SettingKey<?> key, @NonNull Provider<@NonNull Integer> departmentIdProvider) {
        return () -> {
            Integer departmentId = departmentIdProvider.get();
            return findOnDepartment(key, departmentId)
                    .orElseThrow(() -> new IniNotSetException(key, departmentId))
                    .getValue();
        };
    }
}
