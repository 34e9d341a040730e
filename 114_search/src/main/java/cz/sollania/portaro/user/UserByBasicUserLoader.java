package cz.sollania.portaro.user;

import lombok.NonNull;

/**
 * Nacte celeho uzivatele k uzivateli znamemu jen svym id.
 */
public interface UserByBasicUserLoader {

    User getUser(@NonNull BasicUser basicUser);

    /** Celý uzivatel daneho typu (napr. Library); jiny typ vyhodi ClassCastException. */
    default <E extends User> E getUser(@NonNull BasicUser basicUser, @NonNull Class<E> type) {
        return type.cast(getUser(basicUser));
    }
}
