/*
 * Turns a subticket's accept date into an Instant for the provider side of a provision, or null
 * when the subticket carries no accept date. The date is a calendar day, so it is anchored at
 * midnight in the time zone supplied by the injected provider.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.ext.ziskej.model.ZiskejSubticket;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ZiskejSubticketToProvisionProviderAcceptDateConverter<CTX>
    implements ContextualFunction<@NonNull ZiskejSubticket, CTX, Instant> {

  @NonNull
  private final Provider<@NonNull ZoneId> ziskejTimeZoneIdProvider;

  @Nullable
  @Override
  public Instant getOn(@NonNull ZiskejSubticket ziskejSubticket, CTX ctx) {
    // The full accept date is passed first, so it is preferred; the conditional provider accept
    // date is only the fallback.
    final Optional<LocalDate> acceptDate = ObjectUtil.firstNotNullOptional(
        ziskejSubticket.fullAcceptDate(),
        ziskejSubticket.condProviderAcceptDate()
    );
    // The zone is read from the provider on every call, so the same date maps to a different
    // Instant if the zone changes; the result is the start of that day in that zone.
    return acceptDate.map(localDate -> localDate.atStartOfDay(ziskejTimeZoneIdProvider.get()).toInstant())
        .orElse(null);
  }
}
