/*
 * Translation strategy that Text values call back into during localization, with separate entry
 * points for message-coded texts, argumented texts and any other Text. An empty result means no
 * translation was produced.
 */
package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public interface Translator<CTX> {

    Optional<String> translateText(@NonNull MessageCodedText text, @NonNull CTX ctx, @NonNull Locale locale);

    Optional<String> translateText(@NonNull ArgumentedText text, @NonNull CTX ctx, @NonNull Locale locale);

    Optional<String> translateExoticText(@NonNull Text text, @NonNull CTX ctx, @NonNull Locale locale);

}
