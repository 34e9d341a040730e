/*
 * Stand-in for the appserver's record calls (catalogue records as MARC XML): /zaznam saves a record
 * sent by the program (AppserverRecordSaver) and answers the MARC XML of stored records
 * (AppserverRecordDetailLoader). Records live in the tables the program's own loaders read: record,
 * kat1_4 (documents) or kataut_4 (authorities), record_field (one row per subfield or controlfield),
 * event and record_operation. Not the real server.
 */
package appserver.standin;

import static appserver.standin.AppserverStandIn.child;
import static appserver.standin.AppserverStandIn.children;
import static appserver.standin.AppserverStandIn.escape;
import static appserver.standin.AppserverStandIn.parse;
import static appserver.standin.AppserverStandIn.tag;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

import appserver.standin.AppserverStandIn.RequestException;

final class RecordCalls {

	private RecordCalls() {
	}

	/** One stored record_field row. */
	private record FieldRow(String fieldCode, int fieldIndex, String subfieldCode, Integer subfieldIndex, String text,
							String targetId, Integer targetFond, String originId, Integer originFond) {}

	/** Id, fond, kinded id (id_zaz or id_aut) and directory of a stored record. */
	private record StoredRecord(UUID id, int fond, boolean authority, Integer kindedId, Integer directoryId, boolean active) {}

	// ------------------------------------------------------------------ GET /zaznam?portaro=1&uuid=a,b&export=

	/**
	 * {@code <zaznam><record record_id fond><leader/><controlfield tag/><datafield tag ind1 ind2><subfield code [record_id fond_id] [origin_id origin_fond_id]/></datafield></record>...</zaznam>}
	 * of the records with the given ids, in the order asked; an unknown id is an error.
	 */
	static String detail(AppserverStandIn standIn, Map<String, String> params) throws SQLException {
		String ids = params.getOrDefault("uuid", "");
		StringBuilder answer = new StringBuilder("<zaznam>");
		try (Connection connection = standIn.connect()) {
			for (String id : ids.split(",")) {
				if (id.isBlank()) {
					continue;
				}
				StoredRecord record = stored(connection, uuid(id.strip()));
				if (record == null) {
					throw new RequestException(1, "Záznam " + id.strip() + " neexistuje");
				}
				answer.append(marcXml(record, fields(connection, record.id())));
			}
		}
		return answer.append("</zaznam>").toString();
	}

	private static UUID uuid(String text) {
		try {
			return UUID.fromString(text);
		} catch (IllegalArgumentException e) {
			throw new RequestException(8, "Not a record id: " + text);
		}
	}

	private static StoredRecord stored(Connection connection, UUID id) throws SQLException {
		String sql = """
				select r.id, r.fk_fond, coalesce(f.je_autoritni, false) as authority, d.id_zaz, a.id_aut, r.directory_id, r.activation_event_id
				from record r left join def_fond f on f.id_fond = r.fk_fond
				left join kat1_4 d on d.record_id = r.id left join kataut_4 a on a.record_id = r.id
				where r.id = ?""";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setObject(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				boolean authority = rs.getBoolean("authority");
				Integer kindedId = (Integer) rs.getObject(authority ? "id_aut" : "id_zaz");
				return new StoredRecord(id, rs.getInt("fk_fond"), authority, kindedId, (Integer) rs.getObject("directory_id"), rs.getObject("activation_event_id") != null);
			}
		}
	}

	private static List<FieldRow> fields(Connection connection, UUID recordId) throws SQLException {
		String sql = """
				select f.field_code, f.field_index, f.subfield_code, f.subfield_index, coalesce(f.text_value, f.large_text_value) as text,
				       f.target_record_id, t.fk_fond as target_fond, f.origin_record_id, o.fk_fond as origin_fond
				from record_field f
				left join record t on t.id = f.target_record_id
				left join record o on o.id = f.origin_record_id
				where f.record_id = ?
				order by case when f.field_code like '_leader' then -1 else coalesce(nullif(regexp_replace(f.field_code, '\\D', '', 'g'), '')::int, 0) end,
				         f.field_code, f.field_index, f.subfield_index nulls first""";
		List<FieldRow> rows = new ArrayList<>();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setObject(1, recordId);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					rows.add(new FieldRow(rs.getString("field_code"), rs.getInt("field_index"), rs.getString("subfield_code"),
							(Integer) rs.getObject("subfield_index"), rs.getString("text"),
							rs.getString("target_record_id"), (Integer) rs.getObject("target_fond"),
							rs.getString("origin_record_id"), (Integer) rs.getObject("origin_fond")));
				}
			}
		}
		return rows;
	}

	private static String marcXml(StoredRecord record, List<FieldRow> rows) {
		StringBuilder leader = new StringBuilder();
		StringBuilder fields = new StringBuilder();
		int i = 0;
		while (i < rows.size()) {
			FieldRow row = rows.get(i);
			if (row.fieldCode().endsWith("leader")) {
				leader.append(escape(row.text()));
				i++;
			} else if (row.subfieldCode() == null) {
				fields.append("<controlfield tag=\"").append(marcTag(row.fieldCode())).append("\">").append(escape(row.text())).append("</controlfield>");
				i++;
			} else {
				// the rows of one datafield: same field code and index; indicators are its ind1/ind2 subfields
				String ind1 = "#";
				String ind2 = "#";
				StringBuilder subfields = new StringBuilder();
				int j = i;
				while (j < rows.size() && rows.get(j).fieldCode().equals(row.fieldCode()) && rows.get(j).fieldIndex() == row.fieldIndex()) {
					FieldRow subfield = rows.get(j++);
					if (subfield.subfieldCode() == null) {
						continue;
					}
					switch (subfield.subfieldCode()) {
						case "ind1" -> ind1 = subfield.text();
						case "ind2" -> ind2 = subfield.text();
						default -> {
							subfields.append("<subfield code=\"").append(escape(subfield.subfieldCode())).append('"');
							if (subfield.targetId() != null) {
								subfields.append(" record_id=\"").append(subfield.targetId()).append("\" fond_id=\"").append(subfield.targetFond()).append('"');
							}
							if (subfield.originId() != null) {
								subfields.append(" origin_id=\"").append(subfield.originId()).append("\" origin_fond_id=\"").append(subfield.originFond()).append('"');
							}
							subfields.append('>').append(escape(subfield.text())).append("</subfield>");
						}
					}
				}
				fields.append("<datafield tag=\"").append(marcTag(row.fieldCode())).append("\" ind1=\"").append(escape(ind1))
						.append("\" ind2=\"").append(escape(ind2)).append("\">").append(subfields).append("</datafield>");
				i = j;
			}
		}
		return "<record record_id=\"" + record.id() + "\" fond=\"" + record.fond() + "\">"
				+ "<leader>" + leader + "</leader>" + fields + "</record>";
	}

	/** Field code "d245" or "a1" as a MARC tag "245", "001". */
	private static String marcTag(String fieldCode) {
		String number = fieldCode.replaceAll("\\D", "");
		return number.isEmpty() ? fieldCode : String.format("%03d", Integer.parseInt(number));
	}

	// ------------------------------------------------------------------ POST /zaznam

	/**
	 * Body (several elements, no single root) {@code [<vykon>operation type</vykon>]<pujcovna>department</pujcovna>
	 * <record record_id [id] fond active [status record_status] [zdroj_dok]><leader/><controlfield tag/><datafield tag ind1 ind2><subfield code [record_id] [origin_id]/></datafield></record>}:
	 * creates the record (with its kinded id, directory and creation event) or updates it, activates
	 * it when active, replaces its record_field rows and logs the operation; answers
	 * {@code <zaznam><record><record_id/><ID/><FOND/><FULLTEXT_SKUPINA/></record></zaznam>}.
	 */
	static String save(AppserverStandIn standIn, String body) throws SQLException {
		Element request = parse("<zaznam>" + body.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</zaznam>");
		Element recordElement = child(request, "record");
		if (recordElement == null) {
			throw new RequestException(8, "Request has no element record");
		}
		if (!recordElement.getAttribute("zdroj_dok").isEmpty()) {
			throw new RequestException(9, "Saving a source document record is not supported");
		}
		UUID id = uuid(recordElement.getAttribute("record_id"));
		int fond = intAttribute(recordElement, "fond");
		Integer status = recordElement.getAttribute("record_status").isEmpty() ? null : intAttribute(recordElement, "record_status");
		boolean active = "true".equals(recordElement.getAttribute("active"));
		Element department = child(request, "pujcovna");
		Integer departmentId = department == null || department.getTextContent().isBlank() ? null : Integer.valueOf(department.getTextContent().strip());
		Element operation = child(request, "vykon");

		try (Connection connection = standIn.connect()) {
			connection.setAutoCommit(false);
			try {
				Boolean authority = fondIsAuthority(connection, fond);
				if (authority == null) {
					throw new RequestException(2, "Fond " + fond + " neexistuje");
				}
				List<FieldRow> rows = fieldRows(connection, recordElement, authority);
				String name = name(connection, fond, authority, rows);
				StoredRecord record = stored(connection, id);
				if (record == null) {
					UUID creationEvent = event(connection, "record-creation", departmentId, id);
					Integer directoryId = insertReturning(connection, "insert into fulltext_skupiny (nazev) values (?) returning id_fulltext_skupiny", name);
					try (PreparedStatement statement = connection.prepareStatement(
							"insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, directory_id) values (?, ?, ?, ?, 1, ?, ?)")) {
						statement.setObject(1, id);
						statement.setInt(2, fond);
						statement.setObject(3, status);
						statement.setString(4, name);
						statement.setObject(5, creationEvent);
						statement.setObject(6, directoryId);
						statement.executeUpdate();
					}
					Integer kindedId = authority
							? insertReturning(connection, "insert into kataut_4 (record_id, nazev, datcas) values (?::uuid, ?, now()) returning id_aut", id.toString(), name)
							: insertReturning(connection, "insert into kat1_4 (record_id, datcas, fk_fulltext_skupiny) values (?::uuid, now(), ?) returning id_zaz", id.toString(), directoryId);
					record = new StoredRecord(id, fond, authority, kindedId, directoryId, false);
				} else {
					try (PreparedStatement statement = connection.prepareStatement(
							"update record set fk_fond = ?, record_status_id = coalesce(?, record_status_id), name = ?, version = coalesce(version, 0) + 1 where id = ?")) {
						statement.setInt(1, fond);
						statement.setObject(2, status);
						statement.setString(3, name);
						statement.setObject(4, id);
						statement.executeUpdate();
					}
					record = new StoredRecord(id, fond, record.authority(), record.kindedId(), record.directoryId(), record.active());
				}
				if (active && !record.active()) {
					UUID activationEvent = event(connection, "record-activation", departmentId, id);
					try (PreparedStatement statement = connection.prepareStatement("update record set activation_event_id = ? where id = ?")) {
						statement.setObject(1, activationEvent);
						statement.setObject(2, id);
						statement.executeUpdate();
					}
				}
				replaceFields(connection, id, rows);
				if (operation != null && !operation.getTextContent().isBlank()) {
					UUID operationEvent = event(connection, "record-operation", departmentId, id);
					try (PreparedStatement statement = connection.prepareStatement(
							"insert into record_operation (record_id, type_id, fond_id, department_id, creation_date, event_id) values (?, ?, ?, ?, now(), ?)")) {
						statement.setObject(1, id);
						statement.setInt(2, Integer.parseInt(operation.getTextContent().strip()));
						statement.setInt(3, fond);
						statement.setObject(4, departmentId);
						statement.setObject(5, operationEvent);
						statement.executeUpdate();
					}
				}
				connection.commit();
				return "<zaznam><record>" + tag("record_id", id.toString()) + tag("ID", String.valueOf(record.kindedId()))
						+ tag("FOND", String.valueOf(fond)) + tag("FULLTEXT_SKUPINA", record.directoryId() == null ? "" : String.valueOf(record.directoryId()))
						+ "</record></zaznam>";
			} catch (SQLException | RuntimeException e) {
				connection.rollback();
				throw e;
			}
		}
	}

	private static int intAttribute(Element element, String name) {
		try {
			return Integer.parseInt(element.getAttribute(name).strip());
		} catch (NumberFormatException e) {
			throw new RequestException(8, "Attribute " + name + " of " + element.getTagName() + " is not a number");
		}
	}

	private static Boolean fondIsAuthority(Connection connection, int fond) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select coalesce(je_autoritni, false) from def_fond where id_fond = ?")) {
			statement.setInt(1, fond);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getBoolean(1) : null;
			}
		}
	}

	/** Rows of the sent leader, controlfields and datafields; field codes get the "d"/"a" prefix of the record's kind. */
	private static List<FieldRow> fieldRows(Connection connection, Element record, boolean authority) throws SQLException {
		String prefix = authority ? "a" : "d";
		List<FieldRow> rows = new ArrayList<>();
		Element leader = child(record, "leader");
		if (leader != null && !leader.getTextContent().isBlank()) {
			rows.add(new FieldRow(prefix + "leader", 0, null, null, leader.getTextContent(), null, null, null, null));
		}
		java.util.Map<String, Integer> indexes = new java.util.HashMap<>();
		for (Element controlfield : children(record, "controlfield")) {
			String code = prefix + fieldNumber(controlfield);
			rows.add(new FieldRow(code, indexes.merge(code, 1, Integer::sum) - 1, null, null, controlfield.getTextContent(), null, null, null, null));
		}
		for (Element datafield : children(record, "datafield")) {
			String code = prefix + fieldNumber(datafield);
			int fieldIndex = indexes.merge(code, 1, Integer::sum) - 1;
			int subfieldIndex = 0;
			for (String indicator : List.of("ind1", "ind2")) {
				String value = datafield.getAttribute(indicator);
				if (!value.isEmpty() && !value.equals("#") && !value.equals(" ")) {
					rows.add(new FieldRow(code, fieldIndex, indicator, subfieldIndex++, value, null, null, null, null));
				}
			}
			for (Element subfield : children(datafield, "subfield")) {
				String target = subfield.getAttribute("record_id");
				String origin = subfield.getAttribute("origin_id");
				rows.add(new FieldRow(code, fieldIndex, subfield.getAttribute("code"), subfieldIndex++, subfield.getTextContent(),
						target.isEmpty() ? null : uuid(target).toString(), null, origin.isEmpty() ? null : uuid(origin).toString(), null));
			}
		}
		return rows;
	}

	/** Tag "245" or "001" as the field number "245", "1" (as the program's own deserializer reads it). */
	private static String fieldNumber(Element field) {
		try {
			return String.valueOf(Integer.parseInt(field.getAttribute("tag").strip()));
		} catch (NumberFormatException e) {
			throw new RequestException(8, "Field tag " + field.getAttribute("tag") + " is not a number");
		}
	}

	/**
	 * Record name: the text of the fond's entry subfield (def_fond.entry_field_type_id, e.g. d245.a),
	 * else of the first subfield sent.
	 */
	private static String name(Connection connection, int fond, boolean authority, List<FieldRow> rows) throws SQLException {
		String entry = null;
		try (PreparedStatement statement = connection.prepareStatement("select entry_field_type_id from def_fond where id_fond = ?")) {
			statement.setInt(1, fond);
			try (ResultSet rs = statement.executeQuery()) {
				if (rs.next()) {
					entry = rs.getString(1);
				}
			}
		}
		if (entry != null && entry.contains(".")) {
			String fieldCode = entry.substring(0, entry.indexOf('.'));
			String subfieldCode = entry.substring(entry.indexOf('.') + 1);
			for (FieldRow row : rows) {
				if (row.fieldCode().equals(fieldCode) && subfieldCode.equals(row.subfieldCode())) {
					return row.text();
				}
			}
		}
		return rows.stream()
				.filter(row -> row.subfieldCode() != null && !row.subfieldCode().startsWith("ind"))
				.map(FieldRow::text).findFirst().orElse(null);
	}

	private static void replaceFields(Connection connection, UUID recordId, List<FieldRow> rows) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("delete from record_field where record_id = ?")) {
			statement.setObject(1, recordId);
			statement.executeUpdate();
		}
		String sql = "insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, origin_record_id, cache_valid, last_modification_date) "
				+ "values (?, ?, ?, ?, ?, ?, ?::uuid, ?::uuid, true, now())";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (FieldRow row : rows) {
				statement.setObject(1, recordId);
				statement.setString(2, row.fieldCode());
				statement.setInt(3, row.fieldIndex());
				statement.setString(4, row.subfieldCode());
				statement.setObject(5, row.subfieldIndex());
				statement.setString(6, row.text());
				statement.setString(7, row.targetId());
				statement.setString(8, row.originId());
				statement.addBatch();
			}
			statement.executeBatch();
		}
	}

	private static UUID event(Connection connection, String code, Integer departmentId, UUID subject) throws SQLException {
		UUID id = UUID.randomUUID();
		try (PreparedStatement statement = connection.prepareStatement(
				"insert into event (id, code, create_date, department_id, subject_id) values (?, ?, now(), ?, ?)")) {
			statement.setObject(1, id);
			statement.setString(2, code);
			statement.setObject(3, departmentId);
			statement.setObject(4, subject);
			statement.executeUpdate();
		}
		return id;
	}

	private static Integer insertReturning(Connection connection, String sql, Object... params) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}
