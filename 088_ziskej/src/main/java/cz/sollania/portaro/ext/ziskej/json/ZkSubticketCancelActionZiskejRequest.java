package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Cancel action as enum
 */
public enum ZkSubticketCancelActionZiskejRequest {

	/**
	 * Cancel subticket
	 */
	@JsonProperty("cancel")
	CANCEL,
	/**
	 * Ask for canceling
	 */
	@JsonProperty("ask_cancel")
	ASK_CANCEL

}
