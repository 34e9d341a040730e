/*
 * Request body asking for one ticket transition by id, with an optional message.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;

/**
 * transitionId is required and serialized as "transition_id" using the enum's JSON names, such as
 * "assign".
 */
public record TicketTransitionPerformZiskejRequest(
        @NonNull
        @JsonProperty("transition_id")
        TicketTransitionIdZiskejRequest transitionId,

        @NullableNotBlank
        @JsonProperty("transition_message")
        String transitionMessage
) {

}
