/*
 * A text that is always empty and renders as an empty string with or without a translator; every
 * EmptyText instance equals every other.
 */
package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;

public class EmptyText implements NoTranslatorSupportingText {

    @Override
    public String toString() {
        return "EmptyText";
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        return Optional.of("");
    }

    @Override
    public String getNoTranslatorFallback() {
        return "";
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on type alone, because the class has no state.
        return o instanceof EmptyText;
    }
}
