/*
 * Transition identifiers sent in JSON; each constant is written as its @JsonProperty string, for
 * example RETURN as "return".
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum TicketTransitionIdZiskejRequest {
    @JsonProperty("assign") ASSIGN,
    @JsonProperty("prepare") PREPARE,
    @JsonProperty("lent") LENT,
    @JsonProperty("return") RETURN,
    @JsonProperty("close") CLOSE
}
