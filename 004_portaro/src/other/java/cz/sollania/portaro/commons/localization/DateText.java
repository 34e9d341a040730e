/*
 * A Text that renders a fixed Instant as a short date, with the pattern picked by locale; it needs
 * no translator and is never empty. Patterns are set per language: d.M.yyyy for cs and sk, and
 * yyyy-MM-dd for the other listed languages and for any unlisted one.
 */
package cz.sollania.portaro.commons.localization;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class DateText implements Text {

    /**
     * The keys are language-only locales, which the second lookup in getDateFormat relies on.
     */
    @NonNull
    static Map<Locale, DateTimeFormatter> SHORT_DATE_FORMATS = Map.of(
        new Locale("cs"), DateTimeFormatter.ofPattern("d.M.yyyy", new Locale("cs")),
        new Locale("sk"), DateTimeFormatter.ofPattern("d.M.yyyy", new Locale("sk")),
        new Locale("en"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("en")),
        new Locale("de"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("de")),
        new Locale("fr"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("fr")),
        new Locale("es"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("es")),
        new Locale("it"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("it")),
        new Locale("hu"), DateTimeFormatter.ofPattern("yyyy-MM-dd", new Locale("hu"))
    );

    @NonNull
    static DateTimeFormatter DEFAULT_SHORT_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @NonNull
    private final Instant date;
    @NonNull
    private final Map<Locale, DateTimeFormatter> formats;
    @NonNull
    private final DateTimeFormatter defaultFormat;

    /**
     * This is the only factory, so every instance uses the shared short formats and the output
     * never includes a time.
     */
    public static DateText createWithoutTime(@NonNull Instant date) {
        return new DateText(date, SHORT_DATE_FORMATS, DEFAULT_SHORT_DATE_FORMAT);
    }

    @Override
    public String toString() {
        return "DateText %s".formatted(date);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * The day is taken in the JVM's default zone, so the same instant can show a different date on
     * servers set to different zones.
     */
    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        //TODO:? Is it necessary to have time zone here? Can it be different from system time zone?
        String formattedDate = getDateFormat(locale).format(date.atZone(ZoneId.systemDefault()));
        return Optional.of(formattedDate);
    }

    /**
     * The lookup tries the exact locale, then its language alone, then the default: cs_CZ misses,
     * falls back to cs and gives d.M.yyyy, while pl matches neither and gives yyyy-MM-dd.
     */
    private DateTimeFormatter getDateFormat(Locale locale) {
        if(formats.containsKey(locale)) return formats.get(locale);
        Locale languageOnlyLocale = new Locale(locale.getLanguage());
        if(formats.containsKey(languageOnlyLocale)) return formats.get(languageOnlyLocale);
        return defaultFormat;
    }
}
