/*
 * Calls of the appserver stand-in (see AppserverStandIn) that stock and circulation need: the
 * records that exemplars and loans show, exemplar deletion, lending at the desk and orders and
 * reservations. Each works on the program's own tables, as the vendor's appserver would.
 */
package appserver.standin;

import static appserver.standin.AppserverStandIn.escape;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

final class CirculationCalls {

	private CirculationCalls() {
	}

	// ------------------------------------------------------------------ /zaznam

	/**
	 * {@code GET /zaznam?uuid=a,b&portaro=1&export=false}: the records with their fond,
	 * {@code <zaznamy><record record_id fond><leader/><controlfield tag/>...<datafield tag ind1 ind2><subfield code/></datafield></record></zaznamy>},
	 * the fields from the appserver's own field rows (kat1_1: cis_pol, poradi_pole, indik, obsah with
	 * subfields as "$a value"); a record without field rows answers with its fond and an empty leader.
	 */
	static String records(AppserverStandIn standIn, Map<String, String> params) throws SQLException {
		String ids = params.getOrDefault("uuid", "");
		StringBuilder answer = new StringBuilder("<zaznamy>");
		try (Connection connection = standIn.connect()) {
			for (String id : ids.split(",")) {
				if (id.isBlank()) {
					continue;
				}
				try (PreparedStatement statement = connection.prepareStatement("select id, fk_fond from record where id = ?::uuid")) {
					statement.setString(1, id.strip());
					try (ResultSet rs = statement.executeQuery()) {
						if (!rs.next()) {
							throw new AppserverStandIn.RequestException(1, "Záznam " + id + " neexistuje");
						}
						answer.append("<record record_id=\"").append(escape(rs.getString("id"))).append("\" fond=\"").append(rs.getInt("fk_fond")).append("\">");
					}
				}
				answer.append(fields(connection, id.strip())).append("</record>");
			}
		}
		return answer.append("</zaznamy>").toString();
	}

	private static String fields(Connection connection, String recordId) throws SQLException {
		StringBuilder leader = new StringBuilder();
		StringBuilder fields = new StringBuilder();
		String sql = "select cis_pol, indik, obsah from kat1_1 where record_id = ?::uuid order by cis_pol, poradi_pole";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, recordId);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					int number = rs.getInt("cis_pol");
					String content = rs.getString("obsah") == null ? "" : rs.getString("obsah");
					String tag = "%03d".formatted(number);
					if (number == 0) {
						leader.append(content);
					} else if (number < 10) {
						fields.append("<controlfield tag=\"").append(tag).append("\">").append(escape(content)).append("</controlfield>");
					} else {
						String indicators = rs.getString("indik") == null ? "  " : (rs.getString("indik") + "  ");
						fields.append("<datafield tag=\"").append(tag).append("\" ind1=\"").append(escape(indicators.substring(0, 1)))
								.append("\" ind2=\"").append(escape(indicators.substring(1, 2))).append("\">");
						for (String subfield : content.split("\\$")) {
							if (!subfield.isEmpty()) {
								fields.append("<subfield code=\"").append(escape(subfield.substring(0, 1))).append("\">")
										.append(escape(subfield.substring(1).strip())).append("</subfield>");
							}
						}
						fields.append("</datafield>");
					}
				}
			}
		}
		return "<leader>" + escape(leader.toString()) + "</leader>" + fields;
	}
}
