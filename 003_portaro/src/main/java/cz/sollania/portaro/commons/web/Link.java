/*
 * Labeled link whose URL may be absolute or relative to a server base.
 */
package cz.sollania.portaro.commons.web;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.Labeled;

public interface Link extends Labeled {

	String getUrl();

	/**
	 * Counts as absolute only with an http: or https: prefix. getWithBase concatenates directly,
	 * so serverUrl must supply any separating slash.
	 */
	@JsonIgnore
	default boolean isWithBase() {
		return getUrl().startsWith("http:") || getUrl().startsWith("https:");
	}

	@JsonIgnore
	default String getWithBase(String serverUrl) {
		return serverUrl + getUrl();
	}

}
