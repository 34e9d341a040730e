/*
 * Holds a LocalDate and localizes it by formatting it with the formatter its resolver picks for
 * the requested locale. The translator and context are not used.
 */
package cz.sollania.portaro.commons.localization;

import java.time.LocalDate;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public record LocalDateText(@NonNull LocalDate localDate, @NonNull LocaledDateFormatterResolver localedDateFormatterResolver) implements Text {

    /**
     * Uses the date-only formats, so the date is written without any time part.
     */
    public static LocalDateText createWithoutTime(@NonNull LocalDate date) {
        return new LocalDateText(date, LocaledDateFormatterResolver.createWithoutTime());
    }

    @Override
    public String toString() {
        return "DateText %s".formatted(localDate);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        String formattedDate = localedDateFormatterResolver.getFormatter(locale).format(localDate);
        // Always present, so localizing a date never fails for lack of a translation.
        return Optional.of(formattedDate);
    }
}
