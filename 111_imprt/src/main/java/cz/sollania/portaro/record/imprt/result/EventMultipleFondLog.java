/*
 * Jackson-serialisable log entry that ties one document name to several record ids and fonds, plus
 * a free-text message.
 */
package cz.sollania.portaro.record.imprt.result;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

public record EventMultipleFondLog(
        @JsonProperty("documentName") String documentName,
        @JsonProperty("recordId") List<UUID> ids,
        @JsonProperty("fonds") List<Fond> fonds,
        @JsonProperty("message") String message
) {}
