/*
 * Turns a Localization into its REST response, reducing locale keys to language codes and the
 * department to its id.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.localization.Localization;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.convert.converter.Converter;

public class LocalizationToLocalizationResponse implements Converter<Localization, LocalizationResponse> {

    @Override
    public LocalizationResponse convert(Localization source) {
        // Only the locale's language is kept as the key, so a locale with language "de" yields
        // "de"; locales sharing a language overwrite one another.
        Map<String, String> translations = source.translations().entrySet().stream()
                .collect(HashMap<String, String>::new, (m, v)->m.put(v.getKey().getLanguage(), v.getValue()), HashMap<String, String>::putAll);
        Integer depId = source.department().getId();
        return new LocalizationResponse(source.code(), depId, translations);
    }

}
