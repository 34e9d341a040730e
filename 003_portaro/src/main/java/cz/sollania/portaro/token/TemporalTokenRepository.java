/*
 * Saves a token to a string value and loads it back, within a context.
 */
package cz.sollania.portaro.token;

public interface TemporalTokenRepository<TOKEN extends TemporalToken, CTX> {

    String save(TOKEN token, CTX context);

    TOKEN load(String tokenValue, CTX context) throws TokenExpiredException, InvalidTokenException;

}
