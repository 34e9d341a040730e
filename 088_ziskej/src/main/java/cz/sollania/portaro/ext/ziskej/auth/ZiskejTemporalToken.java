/*
 * Temporal token bound to a sigla, carrying its creation time and wrapping a basic token that
 * holds scopes and expiry. Scope and expiry reads are delegated to the wrapped token.
 */
package cz.sollania.portaro.ext.ziskej.auth;

import cz.sollania.portaro.token.BasicTemporalToken;
import cz.sollania.portaro.token.Scope;
import cz.sollania.portaro.token.TemporalToken;

import java.time.Duration;
import java.time.Instant;

import lombok.NonNull;

public record ZiskejTemporalToken(
    @NonNull
    String sigla,
    @NonNull
    Instant creationDate,
    @NonNull
    BasicTemporalToken basicTemporalToken) implements TemporalToken {
  /**
   * The clock is read twice, once for the creation date and once for the expiry, and the scope is
   * always empty; a 10-minute duration yields an expiry ten minutes after the second read.
   */
  public static ZiskejTemporalToken of(
      @NonNull String sigla,
      @NonNull Duration durationFromNow
  ) {
    return new ZiskejTemporalToken(
        sigla,
        Instant.now(),
        new BasicTemporalToken(Scope.empty(), Instant.now().plus(durationFromNow))
    );
  }

  @Override
  @NonNull
  public Scope scopes() {
    return basicTemporalToken.scopes();
  }

  @NonNull
  public Instant expirationDate() {
    return basicTemporalToken.expirationDate();
  }
}
