/*
 * Reports one server's search outcome: its record count or its failure.
 */
package cz.sollania.portaro.search.z;

import java.util.Optional;

public interface SingleServerZServerSearchResult {

	ZServer getServer();

	int getRecodsCount();

	Optional<Exception> getError();
}
