/*
 * Holds one MessageFormat per language code and formats a message for a requested locale, trying
 * fallback locales from a FallbackingLocaleResolver when the language itself has no entry. Entries
 * are keyed by Locale.getLanguage(), so country and variant are dropped and locales of the same
 * language share one slot. Translations come either from the static factory, which escapes
 * apostrophes in plain strings, or from add, which puts a raw pattern into the same map instance.
 * getMessage finds a format and applies the arguments to it, while hasTranslation checks only the
 * exact language.
 */
package cz.sollania.portaro.commons.localization;

import jakarta.validation.constraints.NotEmpty;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class MessageTranslations {

    @NotEmpty
    @NonNull
    private final Map<String, MessageFormat> map;

    public static MessageTranslations ofStringMessages(@NotEmpty @NonNull Map<Locale, String> stringTranslations) {
        // Sized to the input. Two locales with the same language, such as en_US and en_GB,
        // collapse into one key, and whichever entry is iterated last wins.
        var translations = new HashMap<String, MessageFormat>(stringTranslations.size());
        for (var localeStringEntry : stringTranslations.entrySet()) {
            translations.put(
                    localeStringEntry.getKey().getLanguage(),
                    stringToMessageFormat(localeStringEntry.getValue(), localeStringEntry.getKey()));
        }
        return new MessageTranslations(translations);
    }

    public MessageTranslations add(@NonNull Locale locale, @NonNull String translation) {
        // Unlike ofStringMessages, the string is not escaped, so a single quote here starts
        // MessageFormat quoting. Any existing entry for the language is replaced.
        map.put(locale.getLanguage(), new MessageFormat(translation, locale));
        return this;
    }

    public Optional<String> getMessage(
            @NonNull Locale locale,
            @NonNull FallbackingLocaleResolver fallbackingLocaleResolver,
            @NonNull List<Object> args
    ) {
        // The list becomes the format arguments. For example, the pattern "Hello {0}" with args
        // ["world"] gives "Hello world". With an empty list, "{0}" stays in the output literally.
        return findMessageFormat(locale, fallbackingLocaleResolver).map(messageFormat -> messageFormat.format(args.toArray()));
    }

    /**
     * Whether the requested language itself has a translation, without any fallback.
     */
    public boolean hasTranslation(@NonNull Locale locale) {
        return getTranslationFromMap(locale) != null;
    }

    private Optional<MessageFormat> findMessageFormat(@NonNull Locale locale, @NonNull FallbackingLocaleResolver fallbackingLocaleResolver) {
        // The exact language is tried first. Then the resolver's fallbacks are tried in order, and
        // the first one with an entry wins. If none has an entry, the result is empty.
        MessageFormat translation = getTranslationFromMap(locale);
        if (translation != null) {
            return Optional.of(translation);
        }
        List<Locale> fallbackLocales = fallbackingLocaleResolver.getFallbacksFor(locale);
        for (Locale fallbackLocale : fallbackLocales) {
            translation = getTranslationFromMap(fallbackLocale);
            if (translation != null) {
                return Optional.of(translation);
            }
        }
        return Optional.empty();
    }

    private MessageFormat getTranslationFromMap(Locale locale) {
        // Only the language part is used, so Locale("cs", "CZ") finds the entry stored for "cs".
        return map.get(locale.getLanguage());
    }

    @Override
    public String toString() {
        // The null check matters because ofStringMessages stores null when a source string is
        // null.
        String text = map.entrySet().stream()
                .map(entry -> "%s=%s".formatted(
                    entry.getKey(),
                    entry.getValue() == null ? null : entry.getValue().toPattern()
                ))
                .collect(Collectors.joining(","));
        return "Translations{%s}".formatted(text);
    }

    public static MessageFormat stringToMessageFormat(String msg, Locale locale) {
        if (msg == null) {
            return null;
        }
        // single ' is used for escaping
        msg = msg.replace("'", "''");
        return new MessageFormat(msg, locale);
    }

}
