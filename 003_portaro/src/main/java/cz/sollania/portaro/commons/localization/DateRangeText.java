/*
 * Text wrapping a DateRange that never counts as empty. Localization ignores the translator,
 * context and locale, and always formats the range with the converter's internal format.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public record DateRangeText(@NonNull DateRange value) implements Text {

    public static DateRangeText create(@NonNull DateRange value) {
        return new DateRangeText(value);
    }

    @Override
    public String toString() {
        return "DateRangeText %s".formatted(value);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        // A new converter is obtained on every call, and the locale plays no part, so every locale
        // gets the same string.
        final String formattedDate = DateRangeToStringConverter.ofInternalFormat()
                .convert(value);
        return Optional.of(formattedDate);
    }
}
