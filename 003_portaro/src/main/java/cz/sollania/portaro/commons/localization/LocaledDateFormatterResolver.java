/*
 * Picks a DateTimeFormatter for a locale from a per-language table, falling back to a default
 * pattern when nothing matches. Instances come only from the two factories. One pairs the
 * date-only table with its default; the other pairs the date-time table with its default. Lookup
 * tries the exact locale first, then the locale reduced to its language, then the default.
 */
package cz.sollania.portaro.commons.localization;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The generated constructor takes the formats map and the default formatter, and it is private so
 * only the factories can build instances.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class LocaledDateFormatterResolver {

    //region Formats

    @NonNull
    public static Map<Locale, DateTimeFormatter> SHORT_DATE_FORMATS = Map.of(

            new Locale("cs"), DateTimeFormatter.ofPattern("d.M.yyyy", new Locale("cs")),
            new Locale("sk"), DateTimeFormatter.ofPattern("d.M.yyyy", new Locale("sk")),

            // co smesi znacek udelat AD/BC?
            new Locale("en"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("en")),
            new Locale("de"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("de")),
            new Locale("fr"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("fr")),
            new Locale("es"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("es")),
            new Locale("it"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("it")),
            new Locale("hu"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("hu"))

    );

    /**
     * Has no explicit locale, so it uses the JVM default formatting locale. It is used when
     * neither the exact locale nor its language is a key in SHORT_DATE_FORMATS.
     */
    @NonNull
    public static DateTimeFormatter DEFAULT_SHORT_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Like the date-only table, it is keyed by bare language with no country. Locales that carry a
     * country reach an entry only through the language step in getFormatter.
     */
    @NonNull
    public static Map<Locale, DateTimeFormatter> SHORT_DATETIME_FORMATS = Map.of(

            new Locale("cs"), DateTimeFormatter.ofPattern("d.M.yyyy HH:mm:ss", new Locale("cs")),
            new Locale("sk"), DateTimeFormatter.ofPattern("d.M.yyyy HH:mm:ss", new Locale("sk")),

            // co smesi znacek udelat AD/BC?
            new Locale("en"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", new Locale("en")),
            new Locale("de"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", new Locale("de")),
            new Locale("fr"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", new Locale("fr")),
            new Locale("es"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", new Locale("es")),
            new Locale("it"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", new Locale("it")),
            new Locale("hu"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", new Locale("hu"))

    );

    /**
     * Used by createWithTime instances when no entry of SHORT_DATETIME_FORMATS matches.
     */
    @NonNull
    public static DateTimeFormatter DEFAULT_SHORT_DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    //TODO chybi long
    //endregion

    @NonNull
    private final Map<Locale, DateTimeFormatter> formats;

    /**
     * Returned whenever neither lookup step in getFormatter finds a key.
     */
    @NonNull
    private final DateTimeFormatter defaultFormat;

    /**
     * Each call builds a new resolver, but all of them share the same static map and default
     * formatter.
     */
    public static LocaledDateFormatterResolver createWithoutTime() {
        return new LocaledDateFormatterResolver(SHORT_DATE_FORMATS, DEFAULT_SHORT_DATE_FORMAT);
    }

    /**
     * These patterns include HH:mm:ss, so the value being formatted must carry time fields.
     * Formatting a plain LocalDate with them throws.
     */
    public static LocaledDateFormatterResolver createWithTime() {
        return new LocaledDateFormatterResolver(SHORT_DATETIME_FORMATS, DEFAULT_SHORT_DATETIME_FORMAT);
    }

    public DateTimeFormatter getFormatter(Locale locale) {
        // The exact key must match, including any country or variant.
        if (formats.containsKey(locale)) {
            return formats.get(locale);
        }

        // For example, Locale("cs", "CZ") is not a key. It is reduced to Locale("cs"), which is a
        // key, so the date is formatted as d.M.yyyy.
        Locale languageOnlyLocale = new Locale(locale.getLanguage());
        if (formats.containsKey(languageOnlyLocale)) {
            return formats.get(languageOnlyLocale);
        }

        // For example, Locale("pl") matches neither step and gets the default pattern.
        return defaultFormat;
    }
}
