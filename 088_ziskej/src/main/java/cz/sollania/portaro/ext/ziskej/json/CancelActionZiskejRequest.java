package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Cancel action of a ticket.
 */
public enum CancelActionZiskejRequest
{
    /** "commit cancellation of ticket" */
    @JsonProperty("cancel")
    CANCEL
}
