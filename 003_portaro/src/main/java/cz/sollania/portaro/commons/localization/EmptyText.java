package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;

/**
 * Text without content; it localizes to an empty string, also when no translator is available.
 */
public record EmptyText() implements NoTranslatorSupportingText {

    @Override
    public String toString() {
        return "EmptyText";
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(final Translator<CTX> translator, final CTX ctx, final Locale locale) {
        // Present but empty, so a DefaultedText holding it never falls through to its default.
        return Optional.of("");
    }

    @Override
    public String getNoTranslatorFallback() {
        return "";
    }

    @Override
    public boolean equals(final Object o) {
        // Any two EmptyText instances are equal.
        return o instanceof EmptyText;
    }
}
