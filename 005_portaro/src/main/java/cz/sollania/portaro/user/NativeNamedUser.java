package cz.sollania.portaro.user;

/**
 * Uzivatel, ktery ma vlastni nazev (instituce, software).
 */
public interface NativeNamedUser extends BasicUser {

    String getName();
}
