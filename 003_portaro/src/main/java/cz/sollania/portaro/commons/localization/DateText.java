/*
 * Text for a single instant, formatted per locale by a LocaledDateFormatterResolver. The two
 * factories choose a date-only or a date-and-time resolver. Localization never uses the translator
 * or context and always yields a value.
 */
package cz.sollania.portaro.commons.localization;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public record DateText(@NonNull Instant date, @NonNull LocaledDateFormatterResolver localedDateFormatterResolver) implements Text {

    public static DateText createWithoutTime(@NonNull Instant date) {
        return new DateText(date, LocaledDateFormatterResolver.createWithoutTime());
    }

    public static DateText createWithTime(@NonNull Instant date) {
        return new DateText(date, LocaledDateFormatterResolver.createWithTime());
    }

    @Override
    public String toString() {
        return "DatetimeText %s".formatted(date);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        final String formattedDate = localedDateFormatterResolver.getFormatter(locale)
                .format(date.atZone(ZoneId.systemDefault()));
        return Optional.of(formattedDate);
    }

}
