/*
 * Translator for tests backed by a TestingTranslationResolver. The with methods register
 * code-and-translation pairs. The two translateText overloads look up the text's message code:
 * plain coded texts are formatted without arguments, and argumented texts with their own args.
 * Exotic texts are rejected with an exception.
 */
package cz.sollania.portaro.commons.localization;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class TestingTranslator<CTX> implements Translator<CTX> {

    public static final Locale USED_LOCALE = Locale.ENGLISH;

    @NonNull
    private final TestingTranslationResolver<CTX> translationResolver = new TestingTranslationResolver<>();

    public TestingTranslator<CTX> with(String codeSameAsTranslation) {
        // The code doubles as its translation, so with("title") makes the code "title" localize to
        // "title".
        return with(codeSameAsTranslation, codeSameAsTranslation);
    }

    public TestingTranslator<CTX> with(String code, String translation) {
        translationResolver.with(code, translation);
        return this;
    }

    @Override
    public Optional<String> translateText(@NonNull MessageCodedText text, @NonNull CTX ctx, @NonNull Locale locale) {
        // No arguments are passed, so a "{0}" in the registered pattern stays literal.
        return translationResolver.getMessage(text.messageCode(), List.of(), ctx, locale);
    }

    @Override
    public Optional<String> translateText(@NonNull ArgumentedText text, @NonNull CTX ctx, @NonNull Locale locale) {
        return translationResolver.getMessage(text.messageCode(), text.args(), ctx, locale);
    }

    @Override
    public Optional<String> translateExoticText(@NonNull Text text, @NonNull CTX ctx, @NonNull Locale locale) {
        // Throws instead of returning empty, so a test that reaches an exotic text fails right
        // here instead of with a later localization-not-found error.
        throw new UnsupportedOperationException("Exotic text localization is not supported in testing translator");
    }

}
