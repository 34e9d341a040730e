package cz.sollania.portaro.localization;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * New localization of the code on the department, with a text per language (null = no text).
 */
public record LocalizationCreateCommand(
        @NonNull String code,
        @NonNull Department department,
        @Nullable String cs,
        @Nullable String en,
        @Nullable String de,
        @Nullable String fr,
        @Nullable String sk,
        @Nullable String pl,
        @Nullable String bg,
        @NonNull Department currentDepartment
) {
}
