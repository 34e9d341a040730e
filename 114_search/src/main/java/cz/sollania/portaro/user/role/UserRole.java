package cz.sollania.portaro.user.role;

/**
 * Role uzivatele (ctenarske konto, editorske konto, dodavatel, ...).
 */
public interface UserRole {

    Integer getUserId();
}
