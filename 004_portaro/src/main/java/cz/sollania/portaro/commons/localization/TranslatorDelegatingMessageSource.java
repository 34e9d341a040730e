/*
 * Adapts a Translator to Spring's MessageSource, so Spring code that resolves message codes gets
 * its text from the translator. Every lookup passes the code, the arguments, the locale and the
 * context that defaultContextProvider returns, which is fetched again for each translation. The
 * three overloads differ in what they do when the translator finds nothing: the first returns the
 * given default message, and the other two throw NoSuchMessageException.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.util.ObjectUtils;

@AllArgsConstructor
@Slf4j
/**
 * Translator-based wrapper for spring's {@link MessageSource}.
 */
public class TranslatorDelegatingMessageSource<CTX extends Identified<?>> implements MessageSource {
  @NonNull private final Translator<CTX> translator;
  @NonNull private final Provider<CTX> defaultContextProvider;

  @Override
  public @NonNull String getMessage(@NonNull String code, Object[] args, String defaultMessage, @NonNull Locale locale) {
  //TODO  (de)localization of args
    return translator.getMessage(code, args, defaultContextProvider.get(), locale).orElse(defaultMessage);
  }

  @Override
  public @NonNull String getMessage(@NonNull String code, Object[] args, @NonNull Locale locale) throws NoSuchMessageException {
    //TODO (de)localization of args
    return translator.getMessage(code, args, defaultContextProvider.get(), locale).orElseThrow(() -> new NoSuchMessageException(code, locale));
  }

  @Override
  public @NonNull String getMessage(@NonNull MessageSourceResolvable resolvable, @NonNull Locale locale) throws NoSuchMessageException {
    String[] codes = Objects.requireNonNull(resolvable.getCodes());
    // Codes are tried in array order, and the lazy stream stops at the first one the translator
    // resolves, so later codes are never looked up. If no code resolves, the exception names the
    // last code, or an empty string when the array is empty.
    return Arrays.stream(codes)
        .map(code -> translator.getMessage(code, resolvable.getArguments(), defaultContextProvider.get(), locale))
        .filter(Optional::isPresent)
        .map(Optional::get).findFirst().orElseThrow(() -> new NoSuchMessageException(!ObjectUtils.isEmpty(codes) ? codes[codes.length - 1] : "", locale));
  }
}
