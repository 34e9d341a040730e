package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * API for resolving {@link Text} to human-readable form.
 * The generic type is used for context resolution.
 *
 * @param <CTX> Context served by the translator.
 */
@SuppressWarnings("squid:S1217")
public interface Translator<CTX> {
  /**
   *  According to the given {@code code} translates compound object into native language of given {@code locale}.
   *
   * @param code can be compound object (keys in .properties file), env value (e.g. JAVA_HOME) etc. whatever
   * @param ctx translation context
   * @param locale can specify country and language
   *
   * @return {@link Optional#empty()} on translation miss
   */
  Optional<String> getMessage(@NonNull String code, @Nullable Object[] args, @NonNull CTX ctx, @NonNull Locale locale);
}
