/*
 * A Text identified by a single message code. It is translated by passing itself to the
 * translator's MessageCodedText overload, and localize turns a missing translation into an
 * exception.
 */
package cz.sollania.portaro.commons.localization;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public record MessageCodedText(@JsonIgnore @NonNull String messageCode) implements Text {

    /**
     * A null or blank code is rejected before the field is set, so every instance carries a
     * non-blank code.
     */
    public MessageCodedText(@NonNull String messageCode) {
        this.messageCode = StringUtil.requireNotBlank(messageCode, "Message code cannot be null or empty when creating MessageCodedText");
    }

    public static MessageCodedText create(String messageCode) {
        return new MessageCodedText(messageCode);
    }

    @Override
    public String toString() {
        return "{" + messageCode + "}";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public <CTX> String localize(Translator<CTX> translator, CTX ctx, Locale locale) throws LocalizationNotFoundException {
        // Turns an empty result into LocalizationNotFoundException carrying the code and the
        // locale.
        return tryLocalize(translator, ctx, locale).orElseThrow(() -> new LocalizationNotFoundException(messageCode, locale));
    }

    @Override
    public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
        // With ExtensibleTranslator, this reaches the TranslationResolver with an empty argument
        // list.
        return translator.translateText(this, ctx, locale);
    }

}
