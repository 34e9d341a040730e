package cz.sollania.portaro.token;

import java.util.Set;

/**
 * This is responsible for adding specific claims from token of some concrete type, and restoring token back
 * from these claims.
 *
 * @param <CTX> context used when extending claims from token
 */
public interface TemporalTokenClaimExtender<TOKEN extends TemporalToken, CTX> {

    /**
     * The two methods should round-trip, so claims written for a token rebuild the same token from
     * the base token.
     */
    Set<Claim<?>> extendClaimsFromToken(TOKEN token, CTX httpAuthorizationContext);

    TOKEN extendTokenFromClaims(BasicTemporalToken baseToken, Claims claims);

}
