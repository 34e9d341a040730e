package cz.sollania.portaro.user;

import lombok.NonNull;

/**
 * Nacita uzivatele podle jeho prihlasovaciho jmena.
 */
public interface UserByUsernameLoader {

    User get(@NonNull String username);
}
