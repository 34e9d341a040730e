/*
 * Resolves a token's expiration by decoding it with ClaimsDecoder. An expired token still yields
 * its date, taken from the TokenExpiredException, while any other decoding failure propagates as
 * InvalidTokenException.
 */
package cz.sollania.portaro.token;

import java.time.Instant;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ClaimsDecoderDelegatingTokenExpirationResolver implements TokenExpirationResolver {

    @NonNull
    private final ClaimsDecoder claimsDecoder;

    @Override
    public @NonNull Instant getExpirationDate(@NonNull String token) throws InvalidTokenException {
        try {
            Claims claims = claimsDecoder.decodeActive(Objects.requireNonNull(token));
            return claims.getExpirationDate();
        } catch (TokenExpiredException ex) {
            return ex.getExpirationDate();
        }

    }

}
