package cz.sollania.portaro.search.z;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.datasource.Datasource;

import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor
public class ZServerDatasource implements Datasource {

	/**
	 * Datasource ids are the group prefix plus the server id, for example "external-zserver-5".
	 */
	public static final String DATASOURCE_EXTERNAL_GROUP = "external-";
	public static final String DATASOURCE_EXTERNAL_ZSERVER_GROUP = "external-zserver-";

	@NonNull
	ZServer server;

	@NonNull
	Set<String> supportedKinds;

	public ZServerDatasource(ZServer server, String... supportedKinds) {
		// Set.of throws on duplicate or null kinds.
		this(server, Set.of(supportedKinds));
	}

	@Override
	public String getId() {
		return DATASOURCE_EXTERNAL_ZSERVER_GROUP + server.getId();
	}

	public Text getText() {
		return server.getText();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
        // Equality rests on the id alone, so this equals any Datasource with the same id, whatever
        // its class or supported kinds.
        return o instanceof Datasource that && Objects.equals(getId(), that.getId());
    }

	@Override
	public int hashCode() {
		return Objects.hash(getId());
	}
}
