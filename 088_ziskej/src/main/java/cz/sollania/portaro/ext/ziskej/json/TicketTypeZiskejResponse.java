/*
 * Ticket type values in JSON: MVS is "mvs" and EDD is "edd".
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum TicketTypeZiskejResponse {
    @JsonProperty("mvs") MVS,
    @JsonProperty("edd") EDD;

}
