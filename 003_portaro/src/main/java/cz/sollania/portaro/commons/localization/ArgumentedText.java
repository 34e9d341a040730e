/*
 * Text made of a message code plus arguments. It never counts as empty, and localization is
 * delegated entirely to the translator's translateText, which decides how the code and args become
 * a string.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public record ArgumentedText(@NonNull String messageCode, @NonNull List<@NonNull Object> args) implements Text {

    public static ArgumentedText create(String messageCode, @NonNull Object... args) {
        // List.of rejects null elements, so a null argument throws NullPointerException here, and
        // the stored list is unmodifiable.
        return new ArgumentedText(messageCode, List.of(args));
    }

    @Override
    public String toString() {
        return "ArgumentedText " + messageCode + " (args: " + StringUtil.listToString(args, ",") + ")";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        return translator.translateText(this, ctx, locale);
    }
}
