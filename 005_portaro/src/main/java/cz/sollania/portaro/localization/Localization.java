package cz.sollania.portaro.localization;

import cz.sollania.portaro.department.Department;

import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

/**
 * Translations of one text code on one department (rows of table lokalizace); a language without a
 * text maps to null.
 */
public record Localization(
        @NonNull String code,
        @NonNull Department department,
        @NonNull Map<Locale, String> translations
) {
}
