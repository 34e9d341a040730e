/*
 * Builds OAI resumption token responses whose expiry is the call time plus a timeout fixed at
 * construction.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.oai.model.ResumptionTokenResponse;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"tokenExpirationTimeout"})))
public class HarvestingToOaiResumptionTokenConverterImpl implements HarvestingToOaiResumptionTokenConverter {

  // Lombok's NonNull makes the generated constructor throw NullPointerException when given a null
  // timeout.
  @NonNull
  private final Duration tokenExpirationTimeout;

  @Override
  public ResumptionTokenResponse convert(@Nullable String nextPageToken, @Nullable Integer lastValueNumber, @Nullable Integer totalElements) {
    // Expiry is computed on each call, so with a 10-minute timeout each token expires ten minutes
    // after its own conversion; token and total pass through unchanged.
    return new ResumptionTokenResponse(Instant.now().plus(tokenExpirationTimeout), totalElements, NumberUtil.zeroIfNull(lastValueNumber), nextPageToken);
  }

}
