/*
 * Exposes one fixed preference key as a provider keyed by user and department: each getOf call
 * asks the accessor for that key's effective value and casts it to V.
 */
package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UseredContextualProvider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Platna hodnota uzivatelske preference (uzivatelova, jinak vychozi hodnota klice).
 */
@RequiredArgsConstructor
public class UserPrefUseredContextualProvider<V> implements UseredContextualProvider<Department, V> {

    @NonNull private final UserPrefKey key;
    @NonNull private final UserPrefAccessor userPrefAccessor;

    @Override
    public V getOf(@NonNull BasicUser user, @NonNull Department ctx) {
        // The cast is unchecked, so a V that does not match the key's datatype fails only where
        // the caller uses the result.
        return (V) userPrefAccessor.getEffectiveValue(key, user, ctx);
    }

}
