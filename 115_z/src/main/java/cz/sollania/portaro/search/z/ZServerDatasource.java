/*
 * Exposes a ZServer as a record Datasource. Its id, text and supported fonds come straight from
 * the server, and the supported kinds are fixed at construction.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor
public class ZServerDatasource implements Datasource {

	public static final String DATASOURCE_EXTERNAL_GROUP = "external-";
	public static final String DATASOURCE_EXTERNAL_ZSERVER_GROUP = "external-zserver-";

	@NonNull
	ZServer server;

	@NonNull
	Set<String> supportedKinds;

	public ZServerDatasource(ZServer server, String... supportedKinds) {
		// Set.of rejects duplicate kinds with IllegalArgumentException and null kinds with
		// NullPointerException, and the resulting set cannot be modified.
		this(server, Set.of(supportedKinds));
	}

	@Override
	public String id() {
		// Example: server id 12 gives the datasource id "external-zserver-12".
		return DATASOURCE_EXTERNAL_ZSERVER_GROUP + server.getId();
	}

	@Override
	public Text text() {
		return server.getText();
	}

	@Override
	public Collection<Fond> supportedFonds() {
		return server.getAcceptableFonds();
	}

	@Override
	public Collection<String> supportedSubkinds() {
		return supportedKinds;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
        // Equality uses only getId(), so any Datasource with the same id equals this one whatever
        // its server or kinds. hashCode hashes the same id so that the two stay consistent.
        return o instanceof Datasource that && Objects.equals(getId(), that.getId());
    }

	@Override
	public int hashCode() {
		return Objects.hash(getId());
	}
}
