package cz.sollania.portaro.localization;

import cz.sollania.portaro.department.Department;

import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

/**
 * New texts of the localization of the code on the department; languages not in the map keep their
 * text.
 */
public record LocalizationUpdateCommand(
        @NonNull String code,
        @NonNull Department department,
        @NonNull Map<Locale, String> translations,
        @NonNull Department currentDepartment
) {
}
