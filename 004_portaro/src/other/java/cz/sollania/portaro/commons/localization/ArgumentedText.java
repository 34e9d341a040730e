/*
 * A text made of a message code plus arguments, resolved only when a translator localizes it; it
 * is never reported empty, because whether the code yields text is unknown until translation.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ArgumentedText implements Text {

    @NonNull
    private final String messageCode;
    @NonNull
    private final List<Object> args;

    public static ArgumentedText create(String messageCode, Object... args) {
        // List.of rejects null elements, so a null argument fails here.
        return new ArgumentedText(messageCode, List.of(args));
    }

    @Override
    public String toString() {
        return String.format("ArgumentedText %s (args: %s)", messageCode, StringUtil.listToString(args, ","));
    }

    @Override
    public boolean isEmpty() {
        //TODO: is not really empty, but there is no other way to tell whether there is text available for final user
        return false;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        // Whether any text comes back depends entirely on the translator's lookup of the code.
        return translator.getMessage(messageCode, args.toArray(), ctx, locale);
    }
}
