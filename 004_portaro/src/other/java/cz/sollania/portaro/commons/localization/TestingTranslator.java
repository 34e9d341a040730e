/*
 * Keeps an in-memory table from message code to locale to text, filled through chained with calls,
 * and answers lookups from it. Every entry is stored under English and every lookup reads English,
 * so the requested locale and the context never change the result. An unknown code gives an empty
 * Optional.
 */
package cz.sollania.portaro.commons.localization;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Translator for testing purposes.
 * Supports `with(localizedText)` that puts `Locale.ENGLISH -> localizedText`
 * mapping to the translator.
 * `getMessage(code, args, ctx, locale)` then returns `Optional.of(localizedText)` formatted with the given args.
 */
@NoArgsConstructor
public class TestingTranslator<CTX> implements Translator<CTX> {
  public static final Locale USED_LOCALE = Locale.ENGLISH;

  @NonNull private final Map<String , Map<Locale, String>> messageMap = new HashMap<>();

  public TestingTranslator<CTX> with(String codeSameAsTranslation){
    return with(codeSameAsTranslation, codeSameAsTranslation);
  }

  /**
   * Registering the same code again replaces its earlier text.
   */
  public TestingTranslator<CTX> with(String code, String translation){
    messageMap.computeIfAbsent(code, key -> new HashMap<>(4))
        .put(USED_LOCALE, translation);
    return this;
  }

  @Override
  public Optional<String> getMessage(@NonNull String code, @Nullable Object[] args, @NonNull CTX ctx, @NonNull Locale locale) {
    Map<Locale, String> localeToMessageMap = messageMap.get(code);
    if(localeToMessageMap == null){
      return Optional.empty();
    }
    String message = localeToMessageMap.get(USED_LOCALE);
    if(message == null){
      return Optional.empty();
    }
    // The stored text is parsed as a MessageFormat pattern, so single quotes and braces in it are
    // pattern syntax, and a malformed pattern throws IllegalArgumentException.
    return Optional.of(new MessageFormat(message, USED_LOCALE).format(args));
  }
}
