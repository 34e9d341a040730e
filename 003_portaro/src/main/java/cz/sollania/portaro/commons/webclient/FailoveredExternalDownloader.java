/*
 * Passes each download through a Failoverer. The delegate is called with the URL that the
 * Failoverer hands to the lambda, which need not be the original url.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.io.ExternalServiceException;
import cz.sollania.portaro.commons.io.Failoverer;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class FailoveredExternalDownloader implements ExternalDownloader {
	
	@NonNull
	private final ExternalDownloader delegate;
	@NonNull
	private final Failoverer failoverer;
	
	
	@Override
	@NonNull
	public <DATA> DATA download(@NonNull String url, @NonNull Class<DATA> clazz) throws ExternalServiceException {
		return failoverer.call(url, (u) -> delegate.download(u, clazz));
	}

}
