/*
 * Declares how a harvesting page's next token and counters become an OAI resumption token
 * response.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.oai.model.ResumptionTokenResponse;

import org.springframework.lang.Nullable;

public interface HarvestingToOaiResumptionTokenConverter {

  ResumptionTokenResponse convert(@Nullable String nextPageToken, @Nullable Integer lastValueNumber, @Nullable Integer totalElements);

}
