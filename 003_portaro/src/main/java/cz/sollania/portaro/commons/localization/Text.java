/*
 * Contract for localizable text: implementations return an Optional string from a translator,
 * context and locale, and localize turns an empty result into LocalizationNotFoundException. The
 * static helper renders any text without a translator.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Contentable;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Locale;
import java.util.Optional;

@Schema(implementation = String.class)
public interface Text extends Contentable {

    static String getFallbackMessageOrTostring(Text text, String tostringMessagePrefix) {
        if (text instanceof NoTranslatorSupportingText) { // first, as NativeText is one
            return ((NoTranslatorSupportingText)text).getNoTranslatorFallback();
        } else if (text instanceof MessageCodedText messageCodedText) {
            // Coded texts show the prefix plus the code, so the prefix "msg:" and the code "a.b"
            // give "msg:a.b". Any other text uses its toString.
            return tostringMessagePrefix + messageCodedText.messageCode();
        } else {
            return tostringMessagePrefix + text;
        }
    }

    String toString();

    boolean isEmpty();

    default <CTX> String localize(Translator<CTX> translator, CTX ctx, Locale locale) throws LocalizationNotFoundException {
        // The exception message includes this text's toString and the locale.
        return tryLocalize(translator, ctx, locale).orElseThrow(() -> new LocalizationNotFoundException("Cannot localize text %s with locale %s.".formatted(this, locale)));
    }

    <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale);

}
