/*
 * Calls of the appserver stand-in (see AppserverStandIn) that the sign-in by outside providers
 * needs: the E-ZAK sign-in creates the supplier's authority record, which a department then holds.
 * /record_adoption upserts the holding of a record by a department (record_holding).
 */
package appserver.standin;

import static appserver.standin.AppserverStandIn.flag;
import static appserver.standin.AppserverStandIn.intText;
import static appserver.standin.AppserverStandIn.text;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.w3c.dom.Element;

final class SignInCalls {

	private SignInCalls() {
	}

	/**
	 * {@code <record_adoption><record_id/><department_id/><discarded/></record_adoption>}: the
	 * department holds the record (a new holding with its creation event when it held none); a
	 * discarded holding gets a discardion event, a not discarded one loses it. Answers
	 * {@code <record_adoption/>}.
	 */
	static String recordAdoption(AppserverStandIn standIn, Element request) throws SQLException {
		UUID recordId = UUID.fromString(text(request, "record_id"));
		int departmentId = intText(request, "department_id");
		boolean discarded = flag(request, "discarded");
		try (Connection connection = standIn.connect()) {
			connection.setAutoCommit(false);
			UUID holdingId = null;
			UUID discardion = null;
			try (PreparedStatement select = connection.prepareStatement(
					"select id, discardion_event_id from record_holding where record_id = ? and department_id = ? and deletion_event_id is null")) {
				select.setObject(1, recordId);
				select.setInt(2, departmentId);
				try (ResultSet rs = select.executeQuery()) {
					if (rs.next()) {
						holdingId = rs.getObject(1, UUID.class);
						discardion = rs.getObject(2, UUID.class);
					}
				}
			}
			if (holdingId == null) {
				holdingId = UUID.randomUUID();
				try (PreparedStatement insert = connection.prepareStatement(
						"insert into record_holding (id, record_id, department_id, creation_event_id) values (?, ?, ?, ?)")) {
					insert.setObject(1, holdingId);
					insert.setObject(2, recordId);
					insert.setInt(3, departmentId);
					insert.setObject(4, event(connection, "record-holding-creation", departmentId, recordId));
					insert.executeUpdate();
				}
			}
			if (discarded != (discardion != null)) {
				try (PreparedStatement update = connection.prepareStatement("update record_holding set discardion_event_id = ? where id = ?")) {
					update.setObject(1, discarded ? event(connection, "record-holding-discardion", departmentId, recordId) : null);
					update.setObject(2, holdingId);
					update.executeUpdate();
				}
			}
			connection.commit();
		}
		return "<record_adoption/>";
	}

	private static UUID event(Connection connection, String code, int departmentId, UUID subject) throws SQLException {
		UUID id = UUID.randomUUID();
		try (PreparedStatement statement = connection.prepareStatement(
				"insert into event (id, code, create_date, department_id, subject_id) values (?, ?, now(), ?, ?)")) {
			statement.setObject(1, id);
			statement.setString(2, code);
			statement.setInt(3, departmentId);
			statement.setObject(4, subject);
			statement.executeUpdate();
		}
		return id;
	}
}
