package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;

public interface UserPreferenceLoader {

    /**
     * Preference daného klíče u uživatele; když si ji uživatel nenastavil, vrátí se s prázdnou
     * hodnotou a s výchozí hodnotou klíče.
     */
    @NonNull
    UserPreference getByKeyIdAndUser(@NonNull Integer keyId, @NonNull BasicUser user);

    /**
     * Preference uživatele ke všem klíčům (nenastavené s prázdnou hodnotou).
     */
    @NonNull
    List<UserPreference> getAllByUser(@NonNull BasicUser user);
}
