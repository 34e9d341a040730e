/*
 * Automatic ticket action values; the single constant is written as "update_availability".
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum TicketAutoAction {
    @JsonProperty("update_availability")
    UPDATE_AVAILABILITY
}
