package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Picks the value from all values of a provider (e.g. environment variables); a value without
 * department counts for every department.
 */
@RequiredArgsConstructor
public class SimplifiedCustomSettingValueLoaderByAllProvider implements SimplifiedCustomSettingValueLoader {

    @NonNull private final AllValuesProvider<CustomSetting<String>> allValuesProvider;

    @Override
    public Optional<CustomSetting<String>> findOnDepartment(@NonNull SettingKey<?> key, @NonNull Integer departmentId) {
        return allValuesProvider.getAll().stream()
                .filter(setting -> key.getSection().equals(setting.getId().getSection()) && key.getName().equals(setting.getId().getName()))
                .filter(setting -> setting.getFondId() == null)
                .filter(setting -> setting.getDepartmentId() == null || setting.getDepartmentId().equals(departmentId))
                .findFirst();
    }
}
