/*
 * Wraps a fixed string that every translator, context and locale gets unchanged, and that also
 * serves as the text when no translator is available.
 */
package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

/**
 * Text with a fixed value which is returned as is, without localization.
 */
public record NativeText(@NonNull String value) implements NoTranslatorSupportingText {

    public static NativeText create(String value) {
        return new NativeText(value);
    }

    @Override
    public String toString() {
        return "NativeText " + value;
    }

    @Override
    public boolean isEmpty() {
        // Empty only at length zero, so whitespace counts as content.
        return value.isEmpty();
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        return Optional.of(value);
    }

    @Override
    public String getNoTranslatorFallback() {
        return value;
    }

}
