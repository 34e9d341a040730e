/*
 * Holds the name of the request parameter that carries a token.
 */
package cz.sollania.portaro.auth.token;

public class TokenAuthConstants {

    public final static String TOKEN_PARAMETER_NAME = "token";

}
