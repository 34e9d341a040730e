/*
 * A Text made of a message code whose arguments are themselves Texts. Localization first localizes
 * every argument to a string, then translates the code as an ArgumentedText with those strings as
 * its arguments.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public record LocalizedArgsText(@NonNull String messageCode, @NonNull List<Text> args) implements Text {

    /**
     * List.of rejects null elements, so a null argument fails here with NullPointerException.
     */
    public static LocalizedArgsText create(String messageCode, Text... args) {
        return new LocalizedArgsText(messageCode, List.of(args));
    }

    /**
     * Each Labeled argument is replaced by its getText() before storing.
     */
    public static LocalizedArgsText create(String messageCode, Labeled... args) {
        return new LocalizedArgsText(messageCode, Arrays.stream(args).map(Labeled::getText).toList());
    }

    @Override
    public String toString() {
        return "LocalizedArgsText " + messageCode + " (args: " + StringUtil.listToString(args, ",") + ")";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        // Arguments use localize rather than tryLocalize. A MessageCodedText argument with no
        // translation therefore throws LocalizationNotFoundException instead of yielding empty.
        List<Object> localizedArgs = args.stream()
                .<Object>map(arg -> arg.localize(translator, ctx, locale))
                .toList();
        ArgumentedText argumentedText = new ArgumentedText(messageCode, localizedArgs);
        // Empty when the translator finds no translation for messageCode, even if every argument
        // was localized.
        return translator.translateText(argumentedText, ctx, locale);
    }
}
