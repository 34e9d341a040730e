/*
 * Contract for looking up a translated message by code, arguments, a context and a locale; empty
 * when the code is unknown.
 */
package cz.sollania.portaro.commons.localization;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public interface TranslationResolver<CTX> {

    Optional<String> getMessage(@NonNull String messageCode, @NonNull List<Object> args, @NonNull CTX ctx, @NonNull Locale locale);

}
