/*
 * A Text that carries its own translations instead of a message code, so localization ignores the
 * translator and context and looks the locale up in its MessageTranslations, with English as the
 * default fallback. It starts from an English string, and addCzech extends the same translations
 * object and returns this.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.StaticProvider;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

public record StaticallyLocalizedText(@NonNull MessageTranslations translations) implements Text {

    private static StaticallyLocalizedText create(@NotEmpty @NonNull Map<Locale, String> translations) {
        return new StaticallyLocalizedText(MessageTranslations.ofStringMessages(translations));
    }

    public static StaticallyLocalizedText ofEnglish(@NotEmpty @NonNull String englishTranslation) {
        return create(Map.of(Locale.ENGLISH, englishTranslation));
    }

    public StaticallyLocalizedText addCzech(@NotEmpty @NonNull String czechTranslation) {
        // Goes through MessageTranslations.add, so the Czech string is used as a raw pattern,
        // while the English string was apostrophe-escaped.
        translations.add(new Locale("cs"), czechTranslation);
        return this;
    }

    @Override
    public String toString() {
        return "StaticallyLocalizedText " + translations;
    }

    @Override
    public boolean isEmpty() {
        // Always non-empty, whatever the stored strings are.
        return false;
    }

    public <CTX> Optional<String> tryLocalize(Locale locale) {
        // A fresh resolver with English as the default fallback is built on every call. Arguments
        // are empty, so any placeholders stay literal.
        return translations.getMessage(
                locale,
                new FallbackingLocaleResolver().addDefaultFallback(StaticProvider.of(Locale.ENGLISH)),
                List.of());
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        return tryLocalize(locale);
    }

}
