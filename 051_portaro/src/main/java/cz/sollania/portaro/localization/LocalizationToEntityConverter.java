package cz.sollania.portaro.localization;

import cz.sollania.portaro.CoreConstants;

import java.util.Locale;
import java.util.Map;

import org.springframework.core.convert.converter.Converter;

/**
 * Localization to the row of table lokalizace; a language not in the map gets no text. A saved
 * localization is always marked as changed by the library.
 */
public class LocalizationToEntityConverter implements Converter<Localization, LocalizationEntity> {

    @Override
    public LocalizationEntity convert(Localization localization) {
        Map<Locale, String> translations = localization.translations();
        return new LocalizationEntity(
                localization.code(),
                localization.department().getId(),
                true,
                translations.get(CoreConstants.Locales.CS),
                translations.get(CoreConstants.Locales.SK),
                translations.get(CoreConstants.Locales.EN),
                translations.get(CoreConstants.Locales.DE),
                translations.get(CoreConstants.Locales.FR),
                translations.get(CoreConstants.Locales.PL),
                translations.get(CoreConstants.Locales.BG)
        );
    }
}
