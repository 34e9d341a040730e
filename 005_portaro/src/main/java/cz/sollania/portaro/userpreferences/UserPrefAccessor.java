package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.datatype.ListDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Čtení a zápis uživatelských preferencí podle klíče (tabulky uziv_prefs_keys a uziv_prefs), přes
 * loader a saver preferencí.
 */
@RequiredArgsConstructor
public class UserPrefAccessor {

    public static final UserPrefKey LOCALE = new UserPrefKey(1, "LOCALE");
    public static final UserPrefKey DEFAULT_BUILDING_TO_ORDER_ON = new UserPrefKey(2, "DEFAULT_BUILDING_TO_ORDER_ON");
    public static final UserPrefKey DEFAULT_BUILDINGS_TO_RESERVE_ON = new UserPrefKey(3, "DEFAULT_BUILDINGS_TO_RESERVE_ON");
    public static final UserPrefKey ANONYMIZATION_TIME = new UserPrefKey(4, "ANONYMIZATION_TIME");
    public static final UserPrefKey INTERNET_SERVICES_FORBIDDEN = new UserPrefKey(5, "INTERNET_SERVICES_FORBIDDEN");
    public static final UserPrefKey SELFCHECK_ALLOWED = new UserPrefKey(6, "SELFCHECK_ALLOWED");

    @NonNull private final UserPreferenceLoader userPreferenceLoader;
    @NonNull private final Saver<UserPreference, UserPreference> userPreferenceSaver;
    @NonNull private final ContextualProvider<Department, Locale> defaultLocaleProvider;

    /**
     * Hodnota uživatele, jinak výchozí hodnota klíče; jazyk bez obou hodnot je výchozí jazyk oddělení,
     * seznam bez obou hodnot (např. budovy k rezervování) je prázdný seznam.
     */
    public @Nullable Object getEffectiveValue(@NonNull UserPrefKey key, @NonNull BasicUser user, @NonNull Department ctx) {
        UserPreference preference = userPreferenceLoader.getByKeyIdAndUser(key.getId(), user);
        Object value = preference.getEffectiveValue();
        if (value == null && key.equals(LOCALE)) {
            return defaultLocaleProvider.getOn(ctx);
        }
        if (value == null && preference.getDefinition() != null && preference.getDefinition().getDatatype() instanceof ListDatatype) {
            return List.of();
        }
        return value;
    }

    /**
     * Uloží uživateli novou hodnotu preference (null hodnotu smaže, platí pak výchozí hodnota klíče).
     */
    public void save(@NonNull UserPrefKey key, @NonNull BasicUser user, @Nullable Object value) {
        UserPreference preference = userPreferenceLoader.getByKeyIdAndUser(key.getId(), user);
        userPreferenceSaver.save(preference.withValue(value));
    }
}
