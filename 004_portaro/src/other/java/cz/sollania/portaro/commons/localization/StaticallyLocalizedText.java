/*
 * Holds fixed strings per locale and localizes them without using the translator or context it is
 * given. A lookup matches the requested locale as an exact map key, falls back to the English
 * entry, and returns an empty Optional when neither exists. Instances are built only through the
 * static factories, and withCzech returns a new instance built from ListUtil's appended map.
 * Equality and hash code compare the translation maps.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.util.ListUtil;

import jakarta.validation.constraints.NotEmpty;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class StaticallyLocalizedText implements NoTranslatorSupportingText {
  @NotEmpty
  @NonNull private final Map<Locale, String> translations;

  public static StaticallyLocalizedText create(@NotEmpty @NonNull Map<Locale, String> translations) {
    return new StaticallyLocalizedText(translations);
  }

  public static StaticallyLocalizedText ofEnglish(@NotEmpty @NonNull String englishTranslation) {
    return new StaticallyLocalizedText(Map.of(Locale.ENGLISH, englishTranslation));
  }

  public StaticallyLocalizedText withCzech(@NotEmpty @NonNull String czechTranslation) {
    Map<Locale, String> newTranslations = ListUtil.createNewMapAppending(translations, new Locale("cs"), czechTranslation);
    return new StaticallyLocalizedText(newTranslations);
  }

  @Override
  public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
    return tryLocalize(locale);
  }

  @Override
  public String getNoTranslatorFallback() {
    // Takes whichever value the map's iteration yields first, so with several locales the choice
    // depends on the map implementation; an empty map throws NoSuchElementException.
    return translations.values().stream().findFirst().orElseThrow();
  }

  @Override
  public String toString() {
    return String.format("StaticallyLocalizedText %s", translations);
  }

  @Override
  public boolean isEmpty() {
    // Emptiness is judged only by the fallback entry, not by every translation.
    return getNoTranslatorFallback().isEmpty();
  }

  public <CTX> Optional<String> tryLocalize(Locale locale) {
    // Locale matching is exact, so a request for cs_CZ does not match an entry stored under cs and
    // goes straight to the English entry.
    return Optional.ofNullable(translations.get(locale)).or(() -> Optional.ofNullable(translations.get(Locale.ENGLISH)));
  }
}
