package cz.sollania.portaro.token;

import lombok.NonNull;

/**
 * Implementations reject expired tokens, so decodeActive never returns claims of a token past its
 * exp.
 */
public interface ClaimsDecoder {

    /**
     * Parses token to obtain the claims
     * @throws TokenExpiredException whenever the {@code exp} claim is available in the token and indicates expiration
     * @throws InvalidTokenException if any other invalid condition occurred during token parsing
     */
    @NonNull Claims decodeActive(@NonNull String token) throws TokenExpiredException, InvalidTokenException;

}
