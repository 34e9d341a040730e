package cz.sollania.portaro.token;

/**
 * Repository for saving and loading temporal tokens
 */
public interface TemporalTokenRepository<TOKEN extends TemporalToken, CTX> {

    /**
     * Creates the token and saves... Returns the id
     * @param token - token body
     * @param httpAuthorizationContext - context of current request
     */
    String save(TOKEN token, CTX httpAuthorizationContext);

    /**
     * Expired tokens throw TokenExpiredException instead of being returned.
     */
    TOKEN load(String id) throws TokenExpiredException, InvalidTokenException;

}
