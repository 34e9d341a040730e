/*
 * Cancel status values read from JSON as "cannot" or "can_cancel".
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum TicketCancelStatus {
    @JsonProperty("cannot") CANNOT,
    @JsonProperty("can_cancel") CAN_CANCEL
}
