/*
 * Contract for translating one specific Text subtype; an empty Optional means no string was
 * produced.
 */
package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public interface CustomTypeTranslator<TXT extends Text, CTX> {

    Optional<String> translate(@NonNull TXT text, @NonNull CTX ctx, @NonNull Locale locale);

}
