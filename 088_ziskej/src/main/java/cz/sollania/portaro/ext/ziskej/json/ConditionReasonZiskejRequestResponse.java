package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Condition reason - value for "cond_reason".
 */
public enum ConditionReasonZiskejRequestResponse
{
    /** Payment required */
    @JsonProperty("fee")
    FEE,

    /** Selection of document edition required */
    @JsonProperty("edition")
    EDITION,

    /** Loan date must be postponed */
    @JsonProperty("send_date")
    SEND_DATE,

    /** Document can be loaned only in donor's own library */
    @JsonProperty("only_here")
    ONLY_HERE,

    /** Requested number of days in loan period */
    @JsonProperty("return_d")
    RETURN_D
}
