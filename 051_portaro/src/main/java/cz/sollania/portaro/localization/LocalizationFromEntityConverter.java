/*
 * Converts a JPA row of lokalizace into a Localization. All seven language columns go into an
 * insertion-ordered map, null texts included, and the department id is resolved through the
 * department codebook.
 */
package cz.sollania.portaro.localization;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Row of table lokalizace to Localization, with the same languages as {@link LocalizationRowMapper}.
 */
@RequiredArgsConstructor
public class LocalizationFromEntityConverter implements Converter<LocalizationEntity, Localization> {

    @NonNull private final Codebook<Department, Integer> departmentLoader;

    @Override
    public Localization convert(LocalizationEntity entity) {
        // The LinkedHashMap keeps the order CS, SK, EN, DE, FR, PL, BG, the same order as the row
        // mapper's language columns. A missing text stays as a null value rather than an absent
        // key, so consumers must skip nulls themselves.
        Map<Locale, String> translations = new LinkedHashMap<>();
        translations.put(CoreConstants.Locales.CS, entity.getTextCs());
        translations.put(CoreConstants.Locales.SK, entity.getTextSk());
        translations.put(CoreConstants.Locales.EN, entity.getTextEn());
        translations.put(CoreConstants.Locales.DE, entity.getTextDe());
        translations.put(CoreConstants.Locales.FR, entity.getTextFr());
        translations.put(CoreConstants.Locales.PL, entity.getTextPl());
        translations.put(CoreConstants.Locales.BG, entity.getTextBg());
        return new Localization(entity.getCode(), departmentLoader.getById(entity.getDepartmentId()), translations);
    }
}
