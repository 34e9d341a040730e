/*
 * Localizes a Text for a context by first asking the ContextualProvider for that context's locale.
 * It then calls text.localize with the stored translator, the same context and that locale.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.contextual.ContextualProvider;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ContextualLocaleLocalizer<CTX> {

    @NonNull
    private final Translator<CTX> translator;

    @NonNull
    private final ContextualProvider<CTX, @NonNull Locale> localeProvider;

    public String localize(Text text, CTX ctx) {
        final Locale locale = localeProvider.getOn(ctx);
        return text.localize(translator, ctx, locale);
    }
}
