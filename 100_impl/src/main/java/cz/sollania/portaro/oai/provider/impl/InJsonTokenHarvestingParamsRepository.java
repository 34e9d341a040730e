/*
 * Keeps harvesting parameters as JSON inside a resumption token, configures Jackson for java.time
 * values, and turns any failure to read a token back into an OAI bad-resumption-token error.
 */
package cz.sollania.portaro.oai.provider.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import cz.sollania.portaro.commons.object.repo.InJsonTokenSingleValueRepository;
import cz.sollania.portaro.oai.model.ErrorCode;
import cz.sollania.portaro.oai.provider.OaiException;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class InJsonTokenHarvestingParamsRepository extends InJsonTokenSingleValueRepository<HarvestingParams> {

  public InJsonTokenHarvestingParamsRepository() {
    // Dates are written as numeric timestamps in milliseconds rather than nanoseconds and read
    // back the same way, so writing and reading must keep matching settings.
    super(
        new ObjectMapper()
            .enable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(SerializationFeature.WRITE_DATE_TIMESTAMPS_AS_NANOSECONDS)
            .disable(DeserializationFeature.READ_DATE_TIMESTAMPS_AS_NANOSECONDS)
            .registerModule(new JavaTimeModule()),
        new TypeReference<HarvestingParams>() {
        }
    );
  }

  @Override
  public Optional<HarvestingParams> restore(String resumptionToken) {
    // Every exception from the base restore, not only parse errors, is logged and rethrown as
    // BAD_RESUMPTION_TOKEN with the cause's message appended.
    try {
      return super.restore(resumptionToken);
    } catch (Exception e) {
      log.error("Cannot deserialize resumption token", e);
      // the token here is the harvester's token base64-decoded, whose control characters an XML answer cannot carry
      throw new OaiException(ErrorCode.BAD_RESUMPTION_TOKEN, "Requested resumption token is not valid: %s".formatted(e.getMessage()));
    }

  }
}
