/*
 * Issues an access token string for the current context. It reads the lowercased sigla and the
 * expiry duration from context-dependent providers, builds a new temporal token from them and
 * hands it to the token repository.
 */
package cz.sollania.portaro.ext.ziskej.auth;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.token.TemporalTokenRepository;

import java.time.Duration;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ZiskejJwtCreatingAccessTokenProvider<CTX>
    implements ContextualProvider<CTX, String> {

  @NonNull
  private final TemporalTokenRepository<ZiskejTemporalToken, CTX> temporalTokenRepository;

  @NonNull
  private final ContextualProvider<CTX, @NonNull String> lowercasedSiglaProvider;

  @NonNull
  private final ContextualProvider<CTX, @NonNull Duration> tokenExpirationDurationProvider;

  @Override
  public String getOn(CTX ctx) throws ItemNotFoundException {
    final String sigla = lowercasedSiglaProvider.getOn(ctx);
    final Duration expirationDuration = tokenExpirationDurationProvider.getOn(ctx);
    final ZiskejTemporalToken temporalToken = ZiskejTemporalToken.of(sigla, expirationDuration);
    return temporalTokenRepository.save(temporalToken, ctx);
  }
}
