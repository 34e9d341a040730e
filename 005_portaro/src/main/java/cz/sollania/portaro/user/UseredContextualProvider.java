package cz.sollania.portaro.user;

import lombok.NonNull;

/**
 * Hodnota pro uzivatele v kontextu (napr. jeho preference na oddeleni).
 */
public interface UseredContextualProvider<CTX, V> {

    V getOf(@NonNull BasicUser user, @NonNull CTX ctx);

}
