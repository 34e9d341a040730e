/*
 * Converts between a token and extra claims in both directions: one method adds claims taken from
 * a token, the other builds the richer token type from a basic token plus read claims.
 */
package cz.sollania.portaro.token;

import java.util.Set;

public interface TemporalTokenClaimExtender<TOKEN extends TemporalToken, CTX> {

    /**
     * Adds no claims and returns the basic token unchanged.
     */
    class NoopTemporalTokenClaimExtender<CTX> implements TemporalTokenClaimExtender<BasicTemporalToken, CTX> {

        @Override
        public Set<Claim<?>> extendClaimsFromToken(BasicTemporalToken token, CTX ctx) {
            return Set.of();
        }

        @Override
        public BasicTemporalToken extendTokenFromClaims(BasicTemporalToken basicTemporalToken, Claims claims) {
            return basicTemporalToken;
        }

    }

    Set<Claim<?>> extendClaimsFromToken(TOKEN token, CTX ctx);

    TOKEN extendTokenFromClaims(BasicTemporalToken basicTemporalToken, Claims claims);

}
