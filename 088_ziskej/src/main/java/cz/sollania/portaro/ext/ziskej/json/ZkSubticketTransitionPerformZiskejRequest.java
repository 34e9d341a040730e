package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;

/**
 * Perform manual workflow transition for current subticket.
 */
public record ZkSubticketTransitionPerformZiskejRequest(
		@JsonProperty(value = "transition_id")
		@NonNull
		ZkSubticketTransitionIdZiskejRequest transitionId,
		/**
		 * Transition message.
		 */
		@JsonProperty(value = "transition_message")
		@NullableNotBlank
		String transitionMessage
) {
}
