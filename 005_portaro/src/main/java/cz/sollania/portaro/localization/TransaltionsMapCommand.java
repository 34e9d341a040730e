package cz.sollania.portaro.localization;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Texts per language as sent by a form, to be mapped to the enabled locales of the department.
 */
public record TransaltionsMapCommand(
        @NonNull Department currentDepartment,
        @Nullable String cs,
        @Nullable String en,
        @Nullable String de,
        @Nullable String fr,
        @Nullable String sk,
        @Nullable String pl,
        @Nullable String bg
) {
}
