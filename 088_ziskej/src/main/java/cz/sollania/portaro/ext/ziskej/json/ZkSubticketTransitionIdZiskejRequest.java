package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Transition ID as enum
 */
public enum ZkSubticketTransitionIdZiskejRequest {

	/**
	 * Accept
	 */
	@JsonProperty("accept")
	ACCEPT,
	/**
	 * Refuse
	 */
	@JsonProperty("refuse")
	REFUSE,
	/**
	 * Send back the item
	 */
	@JsonProperty("send_back")
	SEND_BACK

}
