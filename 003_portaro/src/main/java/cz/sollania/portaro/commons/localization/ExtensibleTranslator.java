/*
 * Routes text translation by text kind. Message-coded texts go to the injected TranslationResolver
 * with no arguments, and argumented texts go to it with their arguments. Every other Text is
 * dispatched to a CustomTypeTranslator looked up by the text's exact runtime class. Such
 * translators must be registered through register before those texts are translated; otherwise
 * translateExoticText throws IllegalArgumentException.
 */
package cz.sollania.portaro.commons.localization;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Translator, který texty s kódem zprávy překládá pomocí {@link TranslationResolver} a ostatní typy textů
 * předává překladačům zaregistrovaným podle třídy textu.
 */
@RequiredArgsConstructor
public class ExtensibleTranslator<CTX> implements Translator<CTX> {

    @NonNull
    private final TranslationResolver<CTX> translationResolver;

    /**
     * Created per instance rather than injected, so the Lombok constructor takes only
     * translationResolver.
     */
    @NonNull
    private final Registry<CTX> customTranslators = new Registry<>();

    /**
     * Registering the same class twice keeps only the later translator.
     */
    public <TXT extends Text> void register(@NonNull Class<TXT> type, @NonNull CustomTypeTranslator<TXT, CTX> translator) {
        customTranslators.register(type, translator);
    }

    @Override
    public Optional<String> translateText(@NonNull MessageCodedText text, @NonNull CTX ctx, @NonNull Locale locale) {
        // Passing an empty argument list means the resolver formats the message without any
        // arguments.
        return translationResolver.getMessage(text.messageCode(), List.of(), ctx, locale);
    }

    @Override
    public Optional<String> translateText(@NonNull ArgumentedText text, @NonNull CTX ctx, @NonNull Locale locale) {
        return translationResolver.getMessage(text.messageCode(), text.args(), ctx, locale);
    }

    @Override
    public Optional<String> translateExoticText(@NonNull Text text, @NonNull CTX ctx, @NonNull Locale locale) {
        // Throws IllegalArgumentException when no translator is registered for the text's exact
        // class.
        return customTranslators.translate(text, ctx, locale);
    }

    @NoArgsConstructor
    private static class Registry<CTX> {

        /**
         * Values are wildcard-typed, so get must cast them back. The cast holds because register
         * only ever pairs a Class<TXT> with a translator for that same TXT.
         */
        @NonNull
        private final Map<Class<? extends Text>, CustomTypeTranslator<?, CTX>> map = new HashMap<>();

        public <TXT extends Text> void register(@NonNull Class<TXT> type, @NonNull CustomTypeTranslator<TXT, CTX> translator) {
            map.put(type, translator);
        }

        public <TXT extends Text> Optional<String> translate(@NonNull TXT text, @NonNull CTX ctx, @NonNull Locale locale) {
            CustomTypeTranslator<TXT, CTX> customTranslator = get(text);
            return customTranslator.translate(text, ctx, locale);
        }

        @SuppressWarnings("unchecked")
        public <TXT extends Text> CustomTypeTranslator<TXT, CTX> get(@NonNull TXT text) {
            // The lookup uses getClass(), so a subclass of a registered type is not found unless
            // it is registered itself.
            CustomTypeTranslator<TXT, CTX> customTranslator = (CustomTypeTranslator<TXT, CTX>) map.get(text.getClass());
            if (customTranslator == null) {
                throw new IllegalArgumentException("No registered translator for text of type " + text.getClass().getSimpleName());
            }
            return customTranslator;
        }
    }
}
