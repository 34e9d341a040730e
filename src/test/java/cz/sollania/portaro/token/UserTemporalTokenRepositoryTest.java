/*
 * Saves user tokens through Auth0JwtTemporalTokenRepository with a fixed HMAC-256 secret and an
 * issuer made from the department, then loads them back. The claim extender rebuilds the user from
 * the id in the token as a new BasicUserImpl, so of the user only the id is compared after the
 * round trip. Loading fails for another issuer department, for another secret and for an expired
 * token.
 */
package cz.sollania.portaro.token;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.BasicUserImpl;

import java.time.Duration;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The user tokens the program issues (access tokens, links): signed with the installation's secret
 * for the server url as issuer, read back only unexpired, with that secret and issuer.
 */
class UserTemporalTokenRepositoryTest {

    private final BasicUser user = new BasicUserImpl(701, "Sgn One");
    /**
     * A rebuilt user is named "Loaded " plus its id, not by the saved name.
     */
    private final UserTemporalTokenClaimExtender<String> extender = new UserTemporalTokenClaimExtender<>(id -> new BasicUserImpl(id, "Loaded " + id));
    private final TemporalTokenRepository<UserTemporalToken, String> repository = Auth0JwtTemporalTokenRepository.ofSymmetricHmac256Key(
            department -> "installation-secret", department -> "http://" + department, extender);

    @Test
    void tokenNamesItsUserAndScopesForTheIssuingServerOnly() {
        String token = repository.save(UserTemporalToken.of(user, Set.of("read"), Duration.ofHours(1)), "library");

        UserTemporalToken loaded = repository.load(token, "library");
        assertEquals(701, loaded.user().getId());
        assertEquals(Set.of("read"), loaded.scopes());

        assertThrows(InvalidTokenException.class, () -> repository.load(token, "other-library"));
        TemporalTokenRepository<UserTemporalToken, String> otherSecret = Auth0JwtTemporalTokenRepository.ofSymmetricHmac256Key(
                department -> "other-secret", department -> "http://" + department, extender);
        assertThrows(InvalidTokenException.class, () -> otherSecret.load(token, "library"));
    }

    @Test
    void expiredTokenIsRefused() {
        // A negative duration makes the token already expired when it is saved.
        String token = repository.save(UserTemporalToken.of(user, Set.of(), Duration.ofSeconds(-10)), "library");
        assertThrows(TokenExpiredException.class, () -> repository.load(token, "library"));
    }
}
