/*
 * Holds the outcome of searching one Z-server: either a record count or the exception that stopped
 * the search.
 */
package cz.sollania.portaro.search.z;

import java.util.Optional;

public class SingleServerZServerSearchResultImpl implements SingleServerZServerSearchResult {

	private ZServer server;
	private int recordsCount;
	private Exception error;

	/**
	 * Private so that instances come only from the two factories, which keep the error null on
	 * success.
	 */
	private SingleServerZServerSearchResultImpl(ZServer server, int recordsCount, Exception error) {
		this.server = server;
		this.recordsCount = recordsCount;
		this.error = error;
	}

	public static SingleServerZServerSearchResultImpl successful(ZServer server, int recordsCount) {
		return new SingleServerZServerSearchResultImpl(server, recordsCount, null);
	}

	public static SingleServerZServerSearchResultImpl failed(ZServer server, Exception error) {
		// A failed search reports zero records, so callers check getError before trusting the
		// count.
		return new SingleServerZServerSearchResultImpl(server, 0, error);
	}

	@Override
	public ZServer getServer() {
		return server;
	}

	@Override
	public int getRecodsCount() {
		return recordsCount;
	}

	@Override
	public Optional<Exception> getError() {
		// Empty for successful results, since their error field is null.
		return Optional.ofNullable(error);
	}
}
