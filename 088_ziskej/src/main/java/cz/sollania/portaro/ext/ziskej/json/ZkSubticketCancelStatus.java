package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Possible cancel statuses of a subticket.
 */
public enum ZkSubticketCancelStatus {

	/**
	 * Cannot be canceled
	 */
	@JsonProperty("cannot")
	CANNOT,
	/**
	 * Can cancel subticket immediately
	 */
	@JsonProperty("can_cancel")
	CAN_CANCEL,
	/**
	 * Can ask to cancel subticket
	 */
	@JsonProperty("can_ask")
	CAN_ASK,
	/**
	 * Already asked to cancel
	 */
	@JsonProperty("asked")
	ASKED

}
