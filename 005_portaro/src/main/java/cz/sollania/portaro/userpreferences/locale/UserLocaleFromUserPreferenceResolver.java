/*
 * Resolves a user's locale from the LOCALE preference, whose effective value already falls back to
 * the department's default locale inside the accessor.
 */
package cz.sollania.portaro.userpreferences.locale;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Jazyk uživatele z jeho preference LOCALE (bez ní výchozí jazyk oddělení).
 */
@RequiredArgsConstructor
public class UserLocaleFromUserPreferenceResolver implements UserLocaleResolver {

    @NonNull private final UserPrefAccessor userPrefAccessor;

    @Override
    public @NonNull Locale resolveLocale(@NonNull BasicUser user, @NonNull Department ctx) {
        Object value = userPrefAccessor.getEffectiveValue(UserPrefAccessor.LOCALE, user, ctx);
        // A Locale value is returned as is; any other value is treated as a language tag in text
        // form.
        if (value instanceof Locale locale) {
            return locale;
        }
        // Null or blank means no locale came from the user, the key default or the department,
        // which is reported with the user and department ids.
        if (value == null || value.toString().isBlank()) {
            throw new IllegalStateException("No locale for user %s in department %s".formatted(user.getId(), ctx.getId()));
        }
        // Underscores become hyphens so a Java-style form parses as a language tag, e.g. " cs_CZ"
        // trims to cs_CZ, becomes cs-CZ and yields Czech in Czechia.
        return Locale.forLanguageTag(value.toString().trim().replace('_', '-'));
    }
}
