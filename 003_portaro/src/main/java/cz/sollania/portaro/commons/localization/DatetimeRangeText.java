/*
 * Text wrapping a DatetimeRange that never counts as empty. tryLocalize ignores the translator,
 * context and locale, and returns the range formatted by DatetimeRangeToTimezonedStringConverter
 * in its internal format.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public record DatetimeRangeText(@NonNull DatetimeRange datetimeRange) implements Text {

    public static DatetimeRangeText create(@NonNull DatetimeRange datetimeRange) {
        return new DatetimeRangeText(datetimeRange);
    }

    @Override
    public String toString() {
        return "DatetimeRangeText %s".formatted(datetimeRange);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        // A new converter is obtained on every call, and every locale receives identical output.
        final String formattedDate = DatetimeRangeToTimezonedStringConverter.ofInternalFormat()
                .convert(datetimeRange);
        return Optional.of(formattedDate);
    }
}
