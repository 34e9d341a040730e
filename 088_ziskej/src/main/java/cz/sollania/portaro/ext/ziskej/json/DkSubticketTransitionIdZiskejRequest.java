package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * "transition_id" for actions with subticket (transitions) by donor (DK sigla).
 */
public enum DkSubticketTransitionIdZiskejRequest
{
    /**
     * Each constant is sent as the lowercase "transition_id" string given in its annotation, not
     * as its Java name.
     */
    @JsonProperty("accept")
    ACCEPT,

    @JsonProperty("conditionally_accept")
    CONDITIONALLY_ACCEPT,

    @JsonProperty("refuse")
    REFUSE,

    @JsonProperty("send")
    SEND,

    @JsonProperty("close")
    CLOSE
}
