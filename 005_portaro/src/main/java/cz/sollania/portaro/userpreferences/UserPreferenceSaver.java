/*
 * Routes a preference by its own value: a null value goes to the deleter and the same preference
 * is returned unchanged, while any other value goes to the target saver, whose result is returned.
 */
package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Uloží preferenci; preferenci bez hodnoty smaže (platí pak výchozí hodnota klíče).
 */
@RequiredArgsConstructor
public class UserPreferenceSaver implements Saver<UserPreference, UserPreference> {

    @NonNull private final Saver<UserPreference, UserPreference> target;
    @NonNull private final Deleter<UserPreference> deleter;

    @Override
    public @NonNull UserPreference save(@NonNull UserPreference preference) {
        // Only getValue is checked, not getEffectiveValue, so a key with a default still has its
        // row deleted and the default then applies.
        if (preference.getValue() == null) {
            deleter.delete(preference);
            return preference;
        }
        return target.save(preference);
    }
}
