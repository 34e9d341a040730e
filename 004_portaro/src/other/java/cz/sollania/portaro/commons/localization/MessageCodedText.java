/*
 * Text for a single message code with no arguments and no default wording. tryLocalize returns
 * whatever the translator finds. localize turns an empty result into
 * LocalizationNotFoundException, so callers that need a string must ensure the code is translated.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

@EqualsAndHashCode
public class MessageCodedText implements Text {

    @NonNull
    private final String messageCode;

    private MessageCodedText(String messageCode) {
        // The code is normalized through StringUtil.notBlankTrimmedString, and a null result fails
        // here with NullPointerException, so every instance holds a usable code.
        this.messageCode = Objects.requireNonNull(StringUtil.notBlankTrimmedString(messageCode),
                "Message code cannot be null or empty when creating MessageCodedText");
    }

    public static MessageCodedText create(String messageCode) {
        return new MessageCodedText(messageCode);
    }

    @Override
    public String toString() {
        return String.format("MessageCodedText %s", messageCode);
    }

    @Override
    public boolean isEmpty() {
        return false; // You can't create MessageCodedText with empty code
    }

    @Override
    public <CTX> String localize(Translator<CTX> translator, CTX ctx, Locale locale)
            throws LocalizationNotFoundException {
        // no default message, so throw if the code is not translated
        return tryLocalize(translator, ctx, locale)
                .orElseThrow(() -> new LocalizationNotFoundException(messageCode, locale));
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        // No arguments are passed; HierarchyTraversingTranslator treats null args as an empty
        // array.
        return translator.getMessage(messageCode, null, ctx, locale);
    }
}
