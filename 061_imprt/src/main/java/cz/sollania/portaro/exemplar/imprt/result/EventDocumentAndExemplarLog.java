/*
 * JSON event entry written under the keys "document", "exemplar" and "message", combining a
 * document log and an exemplar log with a message.
 */
package cz.sollania.portaro.exemplar.imprt.result;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.record.imprt.result.EventDocumentLog;

public record EventDocumentAndExemplarLog(
        @JsonProperty("document") EventDocumentLog document,
        @JsonProperty("exemplar") EventExemplarLog exemplar,
        @JsonProperty("message") String message
) {
}
