package cz.sollania.portaro.auth.view;

/**
 * Zpusob prihlaseni nabizeny na prihlasovaci strance (formular, presmerovani na poskytovatele identity, ...).
 */
public interface AuthenticationSystemView {

    /**
     * Zda je zpusob prihlaseni urcen jen pro spravu (knihovniky), ne pro ctenare.
     */
    boolean isForAdministrationOnly();
}
