/*
 * Holds one context, locale, resolver and translator so view code can look up codes or localize
 * Text values without passing them each time. Both methods reuse the same fixed context and
 * locale.
 */
package cz.sollania.portaro.commons.localization;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ViewTranslator<CTX> {

    @NonNull
    private final CTX ctx;

    @NonNull
    private final Locale locale;

    @NonNull
    private final TranslationResolver<CTX> translationResolver;

    @NonNull
    private final Translator<CTX> translator;


    public @NonNull Optional<String> getMessage(@NonNull String code, @NonNull List<Object> args) {
        return translationResolver.getMessage(code, args, ctx, locale);
    }

    /**
     * The Text decides how to render itself and calls back into the translator as needed.
     */
    public @NonNull String locText(@NonNull Text text) {
        return text.localize(translator, ctx, locale);
    }

}
