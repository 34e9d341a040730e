/*
 * Combines two texts so that the primary is used when it localizes and the default is used
 * otherwise; it counts as empty only when both parts are empty.
 */
package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class DefaultedText implements Text {

    @NonNull
    private final Text primary;
    @NonNull
    private final Text dflt;

    public static DefaultedText create(Text primary, Text dflt) {
        return new DefaultedText(primary, dflt);
    }

    @Override
    public String toString() {
        return String.format("DefaultedText (primary %s, default %s)", primary, dflt);
    }

    @Override
    public boolean isEmpty() {
        return primary.isEmpty() && dflt.isEmpty();
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        // The stream is lazy and findFirst stops at the first present value, so dflt is localized
        // only when primary yields nothing; if both yield nothing, the result is empty.
        return Stream.of(primary, dflt)
            .map(text -> text.tryLocalize(translator, ctx, locale))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findFirst();
    }
}
