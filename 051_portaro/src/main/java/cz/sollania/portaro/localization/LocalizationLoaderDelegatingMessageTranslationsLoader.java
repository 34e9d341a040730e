package cz.sollania.portaro.localization;

import cz.sollania.portaro.commons.localization.LocalizationId;
import cz.sollania.portaro.commons.localization.MessageTranslations;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * All localizations as message translations keyed by code and department id; languages without a
 * text are left out, and a localization with no text at all is not in the map.
 */
@RequiredArgsConstructor
public class LocalizationLoaderDelegatingMessageTranslationsLoader implements Provider<Map<LocalizationId, MessageTranslations>> {

    @NonNull private final AllValuesProvider<Localization> localizationLoader;

    @Override
    public Map<LocalizationId, MessageTranslations> get() {
        Map<LocalizationId, MessageTranslations> result = new HashMap<>();
        for (Localization localization : localizationLoader.getAll()) {
            Map<Locale, String> texts = new LinkedHashMap<>();
            localization.translations().forEach((locale, text) -> {
                if (text != null) {
                    texts.put(locale, text);
                }
            });
            if (!texts.isEmpty()) {
                result.put(new LocalizationId(localization.code(), localization.department().getId()), MessageTranslations.ofStringMessages(texts));
            }
        }
        return result;
    }
}
