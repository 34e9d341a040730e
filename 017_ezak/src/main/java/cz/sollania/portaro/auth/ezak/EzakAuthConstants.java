/*
 * Holds the path that both the EZAK filter matcher and the login view URL use.
 */
package cz.sollania.portaro.auth.ezak;

public class EzakAuthConstants {

    public static final String AUTH_PATH = "/login/ezak/login";
}
