/*
 * Text that tries a primary Text and falls back to a default one; it counts as empty only when
 * both are empty.
 */
package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

public record DefaultedText(@NonNull Text primary, @NonNull Text dflt) implements Text {

    public static DefaultedText create(Text primary, Text dflt) {
        return new DefaultedText(primary, dflt);
    }

    @Override
    public String toString() {
        return "DefaultedText (primary " + primary + ", default " + dflt + ")";
    }

    @Override
    public boolean isEmpty() {
        return primary.isEmpty() && dflt.isEmpty();
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        // The stream is lazy, so dflt is localized only when primary yields an empty Optional. An
        // untranslatable primary with dflt localizing to "X" gives "X"; if both fail, the result
        // is empty.
        return Stream.of(primary, dflt)
                .map(text -> text.tryLocalize(translator, ctx, locale))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }

}
