package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Contentable;

import java.util.Locale;
import java.util.Optional;

/**
 * Super-wide interface for localization.
 */
public interface Text extends Contentable {
  /**
   * Used for debugging and for logger.
   */
  String toString();

  /**
   * Tells if text can generate content (nonempty string).
   * Maybe not faster than actual computation for some text implementations
   */
  boolean isEmpty();

  /**
   * Turns a miss from tryLocalize into LocalizationNotFoundException naming the text and locale.
   */
  default <CTX> String localize(Translator<CTX> translator, CTX ctx, Locale locale) throws LocalizationNotFoundException {
    return tryLocalize(translator, ctx, locale).orElseThrow(() -> new LocalizationNotFoundException(String.format("Cannot localize text %s with locale %s.", this, locale)));
  }

  <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale);
}
