/*
 * Fetches the resource at a URL as the requested class, or throws ExternalServiceException.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.io.ExternalServiceException;

import lombok.NonNull;

public interface ExternalDownloader {
	
	@NonNull
	<DATA> DATA download(@NonNull String url, @NonNull Class<DATA> clazz) throws ExternalServiceException;

}
