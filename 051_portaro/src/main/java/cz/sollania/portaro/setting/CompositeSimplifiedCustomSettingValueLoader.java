/*
 * Combines the loaders given at construction into one, where argument order is priority order: a
 * later loader is asked only when every loader before it returned empty.
 */
package cz.sollania.portaro.setting;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

/**
 * Asks the loaders in order; the first one that has a value wins.
 */
public class CompositeSimplifiedCustomSettingValueLoader implements SimplifiedCustomSettingValueLoader {

    @NonNull private final List<SimplifiedCustomSettingValueLoader> loaders;

    public CompositeSimplifiedCustomSettingValueLoader(@NonNull SimplifiedCustomSettingValueLoader... loaders) {
        // Copied into an immutable list, and a null element makes List.of throw.
        this.loaders = List.of(loaders);
    }

    @Override
    public Optional<CustomSetting<String>> findOnDepartment(@NonNull SettingKey<?> key, @NonNull Integer departmentId) {
        for (SimplifiedCustomSettingValueLoader loader : loaders) {
            Optional<CustomSetting<String>> found = loader.findOnDepartment(key, departmentId);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }
}
