/*
 * Converts between the sigla token and JWT claims in both directions. On the way out, the creation
 * date becomes issued-at and the sigla becomes the app claim. On the way in, the same two claims
 * are read back around an already decoded basic token.
 */
package cz.sollania.portaro.ext.ziskej.auth;

import cz.sollania.portaro.token.BasicTemporalToken;
import cz.sollania.portaro.token.Claim;
import cz.sollania.portaro.token.Claims;
import cz.sollania.portaro.token.JwtClaimFields;
import cz.sollania.portaro.token.TemporalTokenClaimExtender;

import java.time.Instant;
import java.util.Set;

public class ZiskejTemporalTokenClaimExtender<CTX> implements TemporalTokenClaimExtender<ZiskejTemporalToken, CTX> {
  @Override
  public Set<Claim<?>> extendClaimsFromToken(ZiskejTemporalToken token, CTX ctx) {
    return Set.of(
        new Claim<>(JwtClaimFields.ISSUED_AT, token.creationDate()),
        new Claim<>(ZiskejJwtClaimFields.APP, token.sigla())
    );
  }

  @Override
  public ZiskejTemporalToken extendTokenFromClaims(BasicTemporalToken basicTemporalToken, Claims claims) {
    // Both claims are read without checks, so the round trip depends on extendClaimsFromToken
    // having written exactly these two fields.
    final Instant creationDate = claims.getClaim(JwtClaimFields.ISSUED_AT);
    final String sigla = claims.getClaim(ZiskejJwtClaimFields.APP);
    return new ZiskejTemporalToken(sigla, creationDate, basicTemporalToken);
  }
}
