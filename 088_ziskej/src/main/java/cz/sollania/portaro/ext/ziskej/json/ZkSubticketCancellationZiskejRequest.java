package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

/**
 * Cancel of a subticket
 */
public record ZkSubticketCancellationZiskejRequest(
		@JsonProperty(value = "cancel_action")
		@NonNull
		ZkSubticketCancelActionZiskejRequest cancelAction
) {
}
