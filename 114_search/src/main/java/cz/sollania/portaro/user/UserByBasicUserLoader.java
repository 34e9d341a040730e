package cz.sollania.portaro.user;

import lombok.NonNull;

/**
 * Nacte celeho uzivatele k uzivateli znamemu jen svym id.
 */
public interface UserByBasicUserLoader {

    User getUser(@NonNull BasicUser basicUser);
}
