package cz.sollania.portaro.token;

import java.time.Instant;
import java.util.Objects;

import lombok.NonNull;

public interface TokenExpirationResolver {

    /**
     * Determines the expiration date of given token.
     *
     * @param token - string token
     * @return date on which token expired or will expire if still active
     * @throws InvalidTokenException whenever expiration date could not be determined. For example if invalid token or not present exp claim (in case of JWT)
     */
    @NonNull Instant getExpirationDate(@NonNull String token) throws InvalidTokenException;

    /**
     * A token expiring exactly now is not yet expired, because isBefore is strict. Tokens that
     * cannot be parsed throw instead of returning true.
     */
    default boolean isExpired(@NonNull String token) throws InvalidTokenException {
        return getExpirationDate(Objects.requireNonNull(token)).isBefore(Instant.now());

    }


}
