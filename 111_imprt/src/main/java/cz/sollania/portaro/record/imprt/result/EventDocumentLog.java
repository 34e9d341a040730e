/*
 * Jackson-serialisable log entry that names one record by its id, document name and author names,
 * under fixed JSON keys.
 */
package cz.sollania.portaro.record.imprt.result;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.UUID;

public record EventDocumentLog(
        @JsonProperty("recordId") UUID id,
        @JsonProperty("documentName") String documentName,
        @JsonProperty("authorsName") List<String> authorsName
) {}
