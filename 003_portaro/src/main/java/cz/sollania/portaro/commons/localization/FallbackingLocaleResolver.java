/*
 * Maps a locale to an ordered list of fallback locales to try when a translation is missing. The
 * list is built by chained add and addDefaultFallback calls that each return this. Lookup uses the
 * exact Locale key. An unregistered locale gets a one-element list from the default provider, or
 * an empty list when no provider was set.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.object.Provider;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Pro daný jazyk vrací seznam náhradních jazyků, které se zkusí, pokud překlad v daném jazyce chybí.
 * Není-li jazyk zaregistrován, vrací výchozí náhradní jazyk (je-li nastaven), jinak prázdný seznam.
 */
@Slf4j
@NoArgsConstructor
public class FallbackingLocaleResolver {

    @NonNull
    private final Map<@NonNull Locale, @NotEmpty List<Locale>> map = new HashMap<>();

    private Provider<@NonNull Locale> defaultFallback = null;

    public FallbackingLocaleResolver add(@NonNull Locale locale, @NonNull Locale firstFallback, @NonNull Locale... anotherFallbacks) {
        // Capacity is sized for the first fallback plus the extra ones, and firstFallback always
        // comes first, so a registered list is never empty.
        List<Locale> locales = new ArrayList<>(1 + anotherFallbacks.length);
        locales.add(firstFallback);
        Collections.addAll(locales, anotherFallbacks);
        // Adding the same locale again replaces its earlier list.
        map.put(locale, locales);
        return this;
    }

    public FallbackingLocaleResolver addDefaultFallback(@NonNull Provider<@NonNull Locale> defaultFallback) {
        this.defaultFallback = defaultFallback;
        return this;
    }

    @NonNull
    public List<Locale> getFallbacksFor(@NonNull Locale locale) {
        if (map.containsKey(locale)) {
            // Returns the stored list itself, not a copy.
            return map.get(locale);
        }
        if (defaultFallback != null) {
            // The provider is asked on every lookup, so its current value is used each time.
            return List.of(defaultFallback.get());
        }
        return List.of();
    }
}
