/*
 * Stand-in for the appserver's record calls (catalogue records as MARC XML): /zaznam saves a record
 * sent by the program (AppserverRecordSaver) and answers the MARC XML of stored records
 * (AppserverRecordDetailLoader); /hled searches them (AppserverSearchEngine) by a plain scan of their
 * stored fields. Records live in the tables the program's own loaders read: record,
 * kat1_4 (documents) or kataut_4 (authorities), record_field (one row per subfield or controlfield), kat1_1 (documents)
 * or kataut_1 (authorities) (one row per field, as the program's legacy field loader reads them), kat1_7 (links),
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
				select f.field_code, f.field_index, f.subfield_code, f.subfield_index, coalesce(f.large_text_value, f.text_value) as text, -- a long text whole (text_value holds its first 512 characters, BatchProcessor)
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
				// the rows of one datafield: same field code and index; indicators are its i1/i2 subfields (the program's EntityFieldCodeMapper)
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
						case "i1" -> ind1 = subfield.text();
						case "i2" -> ind2 = subfield.text();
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

	// ------------------------------------------------------------------ POST /hled

	/**
	 * {@code <hled diacritic prefix><QUERY>lucene query</QUERY><RANGE from to/>[<SORT field order/>][<FACETS>...]</hled>}:
	 * the active, not deleted records matching the query, by a plain scan of their stored fields,
	 * and having for each FACET with selected KEYWORDs one of these keys in the facet's field,
	 * sorted by the SORT field (else by name) in the Czech alphabetical order, the RANGE (1-based, inclusive) of them;
	 * {@code <hled><TOTAL>n</TOTAL><IDS>id;id</IDS>[<FACETS><FACET id datatype><KEYWORD value count/>...</FACET>...</FACETS>]</hled>},
	 * for each FACET sent the keys of its field among the found records (see {@link #countedFacet}).
	 */
	static String search(AppserverStandIn standIn, Element request) throws SQLException {
		LuceneQuery query = LuceneQuery.parse(AppserverStandIn.text(request, "QUERY"));
		Element range = child(request, "RANGE");
		Element sort = child(request, "SORT");
		String sortField = sort == null ? "PNAZEV" : sort.getAttribute("field");
		boolean descending = sort != null && "desc".equalsIgnoreCase(sort.getAttribute("order"));
		Element facets = child(request, "FACETS");
		List<Map<String, List<String>>> found = new ArrayList<>();
		StringBuilder counted = new StringBuilder();
		try (Connection connection = standIn.connect()) {
			for (Map<String, List<String>> document : IndexedRecords.load(connection)) {
				if (query.matches(document) && (facets == null || children(facets, "FACET").stream().allMatch(facet -> hasSelectedKey(document, facet)))) {
					found.add(document);
				}
			}
			for (Element facet : facets == null ? List.<Element>of() : children(facets, "FACET")) {
				counted.append(countedFacet(connection, facet, found));
			}
		}
		java.util.Comparator<Map<String, List<String>>> order = java.util.Comparator.comparing(
				document -> document.getOrDefault(sortField.toUpperCase(java.util.Locale.ROOT), List.of("")).stream().findFirst().orElse(""),
				CZECH);
		found.sort(descending ? order.reversed() : order);
		int from = range == null || range.getAttribute("from").isEmpty() ? 1 : Integer.parseInt(range.getAttribute("from"));
		long to = range == null || range.getAttribute("to").isEmpty() ? Long.MAX_VALUE : Long.parseLong(range.getAttribute("to"));
		List<String> ids = new ArrayList<>();
		for (int i = Math.max(from, 1) - 1; i < found.size() && i < to; i++) {
			ids.add(found.get(i).get("ANSWER_ID").getFirst());
		}
		return "<hled>" + tag("TOTAL", String.valueOf(found.size())) + tag("IDS", String.join(";", ids))
				+ (facets == null ? "" : "<FACETS>" + counted + "</FACETS>") + "</hled>";
	}

	/**
	 * {@code <FACET id datatype><KEYWORD value count/>...</FACET>}: the keys of the facet's field among the found records with the
	 * number of records having each, in the sorting of the facet type of that name (def_rez.razeni: "-freq", the default, most first and of the same number
	 * in the Czech alphabet; any other by the key in the Czech alphabet, descending if it starts with "-"), at most the facet's limit of them and its selected keys;
	 * the datatype of that facet type (def_rez.datatype), else FACET_VALUE, as the program's facet type loader defaults it.
	 */
	private static String countedFacet(Connection connection, Element facet, List<Map<String, List<String>>> found) throws SQLException {
		Map<String, Integer> counts = new java.util.HashMap<>();
		found.forEach(document -> document.getOrDefault(facet.getAttribute("id").toUpperCase(java.util.Locale.ROOT), List.of()).stream().distinct().forEach(key -> counts.merge(key, 1, Integer::sum)));
		int limit = facet.getAttribute("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(facet.getAttribute("limit"));
		String sorting;
		String datatype;
		try (PreparedStatement statement = connection.prepareStatement("""
				select (select razeni from def_rez where nazev = ? and razeni is not null order by id_rez limit 1),
				       (select datatype from def_rez where nazev = ? and datatype is not null order by id_rez limit 1)""")) {
			statement.setString(1, facet.getAttribute("id"));
			statement.setString(2, facet.getAttribute("id"));
			try (ResultSet rs = statement.executeQuery()) {
				rs.next();
				sorting = java.util.Objects.requireNonNullElse(rs.getString(1), "-freq");
				datatype = java.util.Objects.requireNonNullElse(rs.getString(2), "FACET_VALUE");
			}
		}
		java.util.Comparator<String> byKey = CZECH::compare;
		List<String> keys = counts.keySet().stream().sorted(sorting.endsWith("freq") ? java.util.Comparator.<String, Integer>comparing(counts::get).reversed().thenComparing(byKey)
				: sorting.startsWith("-") ? byKey.reversed() : byKey).toList();
		StringBuilder answer = new StringBuilder("<FACET id=\"" + escape(facet.getAttribute("id")) + "\" datatype=\"" + escape(datatype) + "\">");
		List<String> selected = selectedKeys(facet);
		for (int i = 0; i < keys.size(); i++) {
			if (i < limit || selected.contains(keys.get(i))) {
				answer.append("<KEYWORD value=\"").append(escape(keys.get(i))).append("\" count=\"").append(counts.get(keys.get(i))).append("\"/>");
			}
		}
		return answer.append("</FACET>").toString();
	}

	/** The values of the facet's KEYWORDs marked selected. */
	private static List<String> selectedKeys(Element facet) {
		return children(facet, "KEYWORD").stream().filter(keyword -> "true".equals(keyword.getAttribute("selected"))).map(keyword -> keyword.getAttribute("value")).toList();
	}

	/** Whether the document has one of the facet's selected keys in the facet's field (a facet without any selected: yes). */
	private static boolean hasSelectedKey(Map<String, List<String>> document, Element facet) {
		List<String> selected = selectedKeys(facet);
		List<String> values = document.getOrDefault(facet.getAttribute("id").toUpperCase(java.util.Locale.ROOT), List.of());
		return selected.isEmpty() || selected.stream().anyMatch(values::contains);
	}

	// ------------------------------------------------------------------ POST /zaznam

	/**
	 * Body (several elements, no single root) {@code [<vykon>operation type</vykon>]<pujcovna>department</pujcovna>
	 * <record record_id [id] fond active [status record_status] [zdroj_dok]><leader/><controlfield tag/><datafield tag ind1 ind2><subfield code [record_id] [origin_id]/></datafield></record>}:
	 * creates the record (with its kinded id, directory and creation event) or updates it (giving it a
	 * directory if it has none), its name also its sorting key (record.sorting_key, by which the indexes
	 * list records; the program's own import writes it so, BatchProcessor), activates it when active, replaces its record_field rows, its keys (record_key, a document's
	 * years of publication kat1_4.rok_od/rok_do, main author autor, ISBN (or ISSN) isbn and publisher nakl with them) and its links (kat1_7) (and
	 * gives its new name to the subfields of other records linking it by its entry subfield) and logs the
	 * operation; answers
	 * {@code <zaznam><record><record_id/><ID/><FOND/><FULLTEXT_SKUPINA/></record></zaznam>}. A deleted record
	 * (deletion event set) is not saved: error 3. The operation is the user's whose id the program sends (uri parameter userId).
	 */
	static String save(AppserverStandIn standIn, String body, String userId) throws SQLException {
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
				if (record != null && AppserverStandIn.firstInt(connection, "select count(*) from record where id = ? and deletion_event_id is not null", id) > 0) {
					throw new RequestException(3, "Záznam " + id + " je smazán, nelze jej uložit");
				}
				if (record == null) {
					UUID creationEvent = event(connection, "record-creation", departmentId, id);
					Integer directoryId = AppserverStandIn.firstInt(connection, "insert into fulltext_skupiny (nazev, fk_pristup) values (?, 1) returning id_fulltext_skupiny", name); // access as the program's own default (FileAccessType.PERMIT_ID)
					try (PreparedStatement statement = connection.prepareStatement(
							"insert into record (id, fk_fond, record_status_id, name, sorting_key, version, creation_event_id, directory_id) values (?, ?, ?, ?, ?, 1, ?, ?)")) {
						statement.setObject(1, id);
						statement.setInt(2, fond);
						statement.setObject(3, status);
						statement.setString(4, name);
						statement.setString(5, name);
						statement.setObject(6, creationEvent);
						statement.setObject(7, directoryId);
						statement.executeUpdate();
					}
					Integer kindedId = authority
							? AppserverStandIn.firstInt(connection, "insert into kataut_4 (record_id, nazev, datcas) values (?::uuid, ?, now()) returning id_aut", id.toString(), name)
							: AppserverStandIn.firstInt(connection, "insert into kat1_4 (record_id, datcas, fk_fulltext_skupiny) values (?::uuid, now(), ?) returning id_zaz", id.toString(), directoryId);
					record = new StoredRecord(id, fond, authority, kindedId, directoryId, false);
					ZCalls.countTakeOver(connection, id);
				} else {
					// a record without directory gets one, as a new record does (the program reads the answer's FULLTEXT_SKUPINA as a number)
					Integer directoryId = record.directoryId() != null ? record.directoryId()
							: AppserverStandIn.firstInt(connection, "insert into fulltext_skupiny (nazev, fk_pristup) values (?, 1) returning id_fulltext_skupiny", name);
					try (PreparedStatement statement = connection.prepareStatement(
							"update record set fk_fond = ?, record_status_id = coalesce(?, record_status_id), name = ?, sorting_key = ?, version = coalesce(version, 0) + 1, directory_id = ? where id = ?")) {
						statement.setInt(1, fond);
						statement.setObject(2, status);
						statement.setString(3, name);
						statement.setString(4, name);
						statement.setInt(5, directoryId);
						statement.setObject(6, id);
						statement.executeUpdate();
					}
					if (record.authority()) {
						// the authority's own name (kataut_4.nazev, read with a user the authority names) follows the record's, as on its creation
						try (PreparedStatement statement = connection.prepareStatement("update kataut_4 set nazev = ? where record_id = ?")) {
							statement.setString(1, name);
							statement.setObject(2, id);
							statement.executeUpdate();
						}
					}
					record = new StoredRecord(id, fond, record.authority(), record.kindedId(), directoryId, record.active());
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
				replaceLegacyFields(connection, id, record.authority());
				replaceLinks(connection, id);
				replaceKeys(connection, id, name, record.authority(), rows);
				showNameInLinkingFields(connection, id);
				if (operation != null && !operation.getTextContent().isBlank()) {
					UUID operationEvent = event(connection, "record-operation", departmentId, id);
					try (PreparedStatement statement = connection.prepareStatement(
							// the operation is the user's the program sends, else the appserver's own, under its user (the program's CatalogConstants.APPSERVER_USERNAME), else SU
							"insert into record_operation (record_id, type_id, fond_id, department_id, creation_date, event_id, fk_uziv) values (?, ?, ?, ?, now(), ?, "
									+ "coalesce(?::integer, (select id_uziv from uzivatele where username = ?), (select id_uziv from uzivatele where username = ?)))")) {
						statement.setObject(1, id);
						statement.setInt(2, Integer.parseInt(operation.getTextContent().strip()));
						statement.setInt(3, fond);
						statement.setObject(4, departmentId);
						statement.setObject(5, operationEvent);
						statement.setString(6, userId);
						statement.setString(7, "verbisappserver");
						statement.setString(8, "SU");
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

	// ------------------------------------------------------------------ POST /smaz_zazn

	/**
	 * {@code <smaz_zazn><RECORD_ID/><DEPARTMENT_ID/>...<STATUS/><ZRUSIT_MVS/><ZRUSIT_CASLIN/></smaz_zazn>}: the record
	 * loses its holdings in the departments sent (the program has deleted its exemplars before) and takes the
	 * status sent (the deleted one, 99, also with its deletion event) once no department holds it; the discarded status (9, a discard
	 * of holdings) keeps the holdings, marked discarded with their discardion event, and the record takes it once it has no holding
	 * left that is not discarded; an unknown record, or one that already has that status, is error 3 (a discarded record that a
	 * department holds again, not discarded, can be discarded again); a deletion while a department sent still has an exemplar of
	 * the record, neither discarded nor deleted (status 0), is error 1.
	 */
	static String delete(AppserverStandIn standIn, Element request) throws SQLException {
		UUID id = uuid(AppserverStandIn.text(request, "RECORD_ID"));
		int status = AppserverStandIn.intText(request, "STATUS");
		try (Connection connection = standIn.connect()) {
			connection.setAutoCommit(false);
			try {
				try (PreparedStatement statement = connection.prepareStatement("select 1 from record r where r.id = ? and (r.record_status_id is distinct from ? or (? = 9 and exists "
						+ "(select 1 from record_holding h where h.record_id = r.id and h.discardion_event_id is null and h.deletion_event_id is null)))")) {
					statement.setObject(1, id);
					statement.setInt(2, status);
					statement.setInt(3, status);
					try (ResultSet rs = statement.executeQuery()) {
						if (!rs.next()) {
							throw new RequestException(3, "Záznam " + id + " neexistuje nebo je již smazán");
						}
					}
				}
				for (Element department : children(request, "DEPARTMENT_ID")) {
					int departmentId = Integer.parseInt(department.getTextContent().strip());
					if (status == 99 && AppserverStandIn.firstInt(connection, "select count(*) from kat1_5 where record_id = ? and fk_pujc = ? and fk_ubytek is null and fk_status is distinct from 0",
							id, departmentId) > 0) {
						throw new RequestException(1, "Záznam " + id + " má v oddělení " + departmentId + " exempláře");
					}
					if (status == 9) {
						try (PreparedStatement statement = connection.prepareStatement(
								"update record_holding set discardion_event_id = ? where record_id = ? and department_id = ? and discardion_event_id is null")) {
							statement.setObject(1, event(connection, "record-holding-discardion", departmentId, id));
							statement.setObject(2, id);
							statement.setInt(3, departmentId);
							statement.executeUpdate();
						}
						continue;
					}
					try (PreparedStatement statement = connection.prepareStatement("delete from record_holding where record_id = ? and department_id = ?")) {
						statement.setObject(1, id);
						statement.setInt(2, departmentId);
						statement.executeUpdate();
					}
				}
				try (PreparedStatement statement = connection.prepareStatement(
						"update record set record_status_id = ? where id = ? and not exists (select 1 from record_holding where record_id = ? and (discardion_event_id is null or ? <> 9))")) {
					statement.setInt(1, status);
					statement.setObject(2, id);
					statement.setObject(3, id);
					statement.setInt(4, status);
					if (statement.executeUpdate() > 0 && status == 99) {
						try (PreparedStatement deletion = connection.prepareStatement("update record set deletion_event_id = ? where id = ?")) {
							deletion.setObject(1, event(connection, "record-deletion", null, id));
							deletion.setObject(2, id);
							deletion.executeUpdate();
						}
					}
				}
				connection.commit();
				return "<smaz_zazn/>";
			} catch (SQLException | RuntimeException e) {
				connection.rollback();
				throw e;
			}
		}
	}

	// ------------------------------------------------------------------ POST /sluc_aut

	/**
	 * {@code <sluc_aut><CIS_AUT/>...<ID_AUT/></sluc_aut>}: each source authority (kataut_4.id_aut CIS_AUT) is merged
	 * into the target (ID_AUT): the fields linking it link the target (those linking it by its entry subfield with the
	 * target's name; in kat1_1 and kataut_1 too), its links of the authority hierarchy (aut_vazby typ_nadr 0) are the target's, the authorities referring
	 * to it (kataut_4.fk_aut) refer to the target, the links (kat1_7) of the records linking it are the target's, and it is deleted (the deleted status 99 with its
	 * deletion event) as merged into the target (master_record_id), as the program's document merge leaves a source;
	 * an unknown authority is error 3. Answers {@code <sluc_aut/>}.
	 */
	static String mergeAuthorities(AppserverStandIn standIn, Element request) throws SQLException {
		try (Connection connection = standIn.connect()) {
			connection.setAutoCommit(false);
			try {
				int targetKindedId = AppserverStandIn.intText(request, "ID_AUT");
				UUID target = authority(connection, targetKindedId);
				for (Element source : children(request, "CIS_AUT")) {
					int sourceKindedId = Integer.parseInt(source.getTextContent().strip());
					UUID id = authority(connection, sourceKindedId);
					try (PreparedStatement statement = connection.prepareStatement("update record_field set target_record_id = ? where target_record_id = ?")) {
						statement.setObject(1, target);
						statement.setObject(2, id);
						statement.executeUpdate();
					}
					// the field rows linking it where the legacy field loader reads them (chr(2) or chr(3) and its id) link the target
					for (String table : new String[] {"kat1_1", "kataut_1"}) {
						try (PreparedStatement statement = connection.prepareStatement("update " + table + " set obsah = replace(replace(obsah, chr(2) || ?, chr(2) || ?), chr(3) || ?, chr(3) || ?) where obsah like '%' || ? || '%'")) {
							statement.setString(1, id.toString());
							statement.setString(2, target.toString());
							statement.setString(3, id.toString());
							statement.setString(4, target.toString());
							statement.setString(5, id.toString());
							statement.executeUpdate();
						}
					}
					// its links of the authority hierarchy (aut_vazby typ_nadr 0), to its narrower and its broader authorities, are the target's
					for (String[] end : new String[][] {{"fk_autnad", "fk_autpod"}, {"fk_autpod", "fk_autnad"}}) {
						try (PreparedStatement statement = connection.prepareStatement(("update aut_vazby v set %1$s = ? where v.%1$s = ? and v.typ_nadr = 0 and v.%2$s <> ? "
								+ "and not exists (select 1 from aut_vazby w where w.%1$s = ? and w.%2$s = v.%2$s)").formatted(end[0], end[1]))) {
							statement.setInt(1, targetKindedId);
							statement.setInt(2, sourceKindedId);
							statement.setInt(3, targetKindedId);
							statement.setInt(4, targetKindedId);
							statement.executeUpdate();
						}
					}
					// the authorities referring to it (see, kataut_4.fk_aut) refer to the target
					try (PreparedStatement statement = connection.prepareStatement("update kataut_4 set fk_aut = ? where fk_aut = ? and id_aut <> ?")) {
						statement.setInt(1, targetKindedId);
						statement.setInt(2, sourceKindedId);
						statement.setInt(3, targetKindedId);
						statement.executeUpdate();
					}
					try (PreparedStatement statement = connection.prepareStatement(
							"update record set record_status_id = 99, deletion_event_id = ?, master_record_id = ? where id = ?")) {
						statement.setObject(1, event(connection, "record-deletion", null, id));
						statement.setObject(2, target);
						statement.setObject(3, id);
						statement.executeUpdate();
					}
				}
				// the links (kat1_7) of the records whose fields now link the target follow their fields, as after their own save
				List<UUID> linking = new ArrayList<>();
				try (PreparedStatement statement = connection.prepareStatement("select distinct record_id from record_field where target_record_id = ? and record_id <> ?")) {
					statement.setObject(1, target);
					statement.setObject(2, target);
					try (ResultSet rs = statement.executeQuery()) {
						while (rs.next()) {
							linking.add(rs.getObject(1, UUID.class));
						}
					}
				}
				for (UUID record : linking) {
					replaceLinks(connection, record);
				}
				showNameInLinkingFields(connection, target);
				connection.commit();
				return "<sluc_aut/>";
			} catch (SQLException | RuntimeException e) {
				connection.rollback();
				throw e;
			}
		}
	}

	/** The record of the authority of the kinded id (kataut_4.id_aut); error 3 when there is none. */
	private static UUID authority(Connection connection, int kindedId) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select record_id from kataut_4 where id_aut = ?")) {
			statement.setInt(1, kindedId);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new RequestException(3, "Autorita " + kindedId + " neexistuje");
				}
				return rs.getObject(1, UUID.class);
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
					rows.add(new FieldRow(code, fieldIndex, "i" + indicator.charAt(3), subfieldIndex++, value, null, null, null, null));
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
				.filter(row -> row.subfieldCode() != null && !row.subfieldCode().matches("i[12]"))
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

	/**
	 * The record's fields in kat1_1 (a document) or kataut_1 (an authority), where the program's legacy field loader reads them
	 * (LegacyRecordFieldEntityLoader; the record editor reads the linked records' fields so with the start settings): one row per field
	 * repetition (cis_pol, 0 of the leader; poradi_pole from 1) with its indicators (indik, a blank for an empty one) and obsah, the text of
	 * a controlfield, else ^ and code of each subfield with its text or, of a linking one, chr(2) (chr(3) of a complex authority, auttyp 3)
	 * and the linked record's id; saved under the appserver's user as its operations are.
	 */
	private static void replaceLegacyFields(Connection connection, UUID recordId, boolean authority) throws SQLException {
		String table = authority ? "kataut_1" : "kat1_1";
		try (PreparedStatement statement = connection.prepareStatement("delete from " + table + " where record_id = ?")) {
			statement.setObject(1, recordId);
			statement.executeUpdate();
		}
		try (PreparedStatement statement = connection.prepareStatement("insert into " + table + " (record_id, cis_pol, poradi_pole, indik, obsah, datcas, fk_uziv) "
				+ "select f.record_id, case when f.field_code like '_leader' then 0 else substring(f.field_code from 2)::integer end, f.field_index + 1, "
				+ "coalesce(max(f.text_value) filter (where f.subfield_code = 'i1'), ' ') || coalesce(max(f.text_value) filter (where f.subfield_code = 'i2'), ' '), "
				+ "coalesce(string_agg('^' || f.subfield_code || case when f.target_record_id is null then f.text_value else chr(case when t.auttyp = 3 then 3 else 2 end) || f.target_record_id end, '' "
				+ "order by f.subfield_index) filter (where f.subfield_code not in ('i1', 'i2')), max(f.text_value) filter (where f.subfield_code is null)), now(), "
				+ "coalesce((select id_uziv from uzivatele where username = ?), (select id_uziv from uzivatele where username = ?)) "
				+ "from record_field f left join field_type t on t.id = f.field_code || '.' || f.subfield_code where f.record_id = ? group by f.record_id, f.field_code, f.field_index")) {
			statement.setString(1, "verbisappserver");
			statement.setString(2, "SU");
			statement.setObject(3, recordId);
			statement.executeUpdate();
		}
	}

	/** The subfields of other records linking the record by its entry subfield (field_type podpext) show its name (record.name). */
	private static void showNameInLinkingFields(Connection connection, UUID recordId) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("update record_field f set text_value = r.name, last_modification_date = now() from record r, field_type t, def_fond d "
				+ "where r.id = ? and f.target_record_id = r.id and f.record_id <> r.id and t.id = f.field_code || '.' || f.subfield_code and d.id_fond = r.fk_fond and d.entry_field_type_id like '%.' || t.podpext")) {
			statement.setObject(1, recordId);
			statement.executeUpdate();
		}
	}

	/**
	 * The record's links to the records its subfields link (kat1_7, read by the only-used-authorities index, the parts and articles
	 * tabs and the similar records): one row per linked record and field number, with the linking record's own fond (cis_fond, the
	 * fond of the field cis_pol, as the authority's source document and the articles tab read it) and the number of the field's repetitions linking it.
	 */
	private static void replaceLinks(Connection connection, UUID recordId) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("delete from kat1_7 where source_record_id = ?")) {
			statement.setObject(1, recordId);
			statement.executeUpdate();
		}
		try (PreparedStatement statement = connection.prepareStatement("insert into kat1_7 (source_record_id, target_record_id, cis_pol, cis_fond, pocet_vyskytu) "
				+ "select f.record_id, f.target_record_id, substring(f.field_code from 2)::integer, s.fk_fond, count(distinct f.field_index) from record_field f join record t on t.id = f.target_record_id "
				+ "join record s on s.id = f.record_id where f.record_id = ? group by f.record_id, f.target_record_id, f.field_code, s.fk_fond")) {
			statement.setObject(1, recordId);
			statement.executeUpdate();
		}
	}

	/** The Czech alphabet, by which the answers and the facet keys are sorted. */
	private static final java.text.Collator CZECH = java.text.Collator.getInstance(java.util.Locale.forLanguageTag("cs"));
	/** The fields both the record keys and the search index take: authors' names ($a), the ISBN ($a), publisher ($b) and year ($c). */
	private static final List<String> AUTHOR_FIELDS = List.of("d100", "d110", "d111", "d700");
	private static final String ISBN_FIELD = "d20";
	private static final String ISSN_FIELD = "d22";
	private static final List<String> PUBLICATION_FIELDS = List.of("d260", "d264");
	private static final java.util.regex.Pattern YEAR = java.util.regex.Pattern.compile("\\d{4}");

	/**
	 * The record_key rows the program's SQL loaders read (SpringDbDocumentIdSearchLoader, SpringDbAuthoritySearchLoader),
	 * each value as they compare it: orig_primary_name (the name) and flat_primary_name (flattened, upper case, as the
	 * prefix condition); of an authority orig/flat_alternative_name (4xx $a) and cna (1xx $7, its CNA or a company's IČO,
	 * as the ICO condition); of a document orig_author_name (100, 110, 111, 700 $a, or the name in the author's
	 * subfield main, as the program writes an imported author; without its trailing punctuation, e.g. the comma before $d,
	 * as the document import looks an author up by it: StringPurifier.ofMarcFieldContentExceptDot), core_isbn (020 $a as Isbn.getCoreValue), orig_publisher_name (260/264 $b) and
	 * publication_start_year/_end_year (the first year in 260/264 $c, as the search's REZS_ROK); that year also as a document's
	 * kat1_4.rok_od and rok_do (its years of publication), and the first author of 100/110/111, ISBN (as written; without one, the first valid ISSN of 022 $a)
	 * and publisher of these as its kat1_4.autor, isbn and nakl (RichDocumentRowMapper's author, ISBN or ISSN and publisher of a record loaded without its fields).
	 */
	private static void replaceKeys(Connection connection, UUID recordId, String name, boolean authority, List<FieldRow> rows) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("delete from record_key where record_id = ?")) {
			statement.setObject(1, recordId);
			statement.executeUpdate();
		}
		List<String[]> keys = new ArrayList<>();
		if (name != null) {
			keys.add(new String[] {"orig_primary_name", name});
			keys.add(new String[] {"flat_primary_name", cz.sollania.portaro.commons.util.StringUtil.flatString(name).toUpperCase()});
		}
		String year = null;
		String author = null;
		String isbn = null;
		String issn = null;
		String publisher = null;
		for (FieldRow row : rows) {
			String text = row.text();
			if (text == null || row.subfieldCode() == null) {
				continue;
			}
			String code = row.fieldCode();
			String subfield = row.subfieldCode();
			String number = code.replaceAll("\\D", "");
			if (authority && subfield.equals("a") && number.startsWith("4") && number.length() == 3) {
				keys.add(new String[] {"orig_alternative_name", text});
				keys.add(new String[] {"flat_alternative_name", cz.sollania.portaro.commons.util.StringUtil.flatString(text).toUpperCase()});
			}
			if (authority && subfield.equals("7") && number.startsWith("1") && number.length() == 3) {
				keys.add(new String[] {"cna", text});
			}
			if ((subfield.equals("a") || subfield.equals("main")) && AUTHOR_FIELDS.contains(code)) {
				keys.add(new String[] {"orig_author_name", cz.sollania.portaro.commons.util.StringPurifier.ofMarcFieldContentExceptDot().purify(text)});
				author = author == null && !code.equals("d700") ? keys.getLast()[1] : author;
			}
			if (subfield.equals("a") && code.equals(ISBN_FIELD) && isbnCore(text) != null) {
				keys.add(new String[] {"core_isbn", isbnCore(text)});
				isbn = isbn == null ? text : isbn;
			}
			if (subfield.equals("a") && code.equals(ISSN_FIELD) && isbnCore(text) != null) {
				issn = issn == null ? text : issn; // a periodical's ISSN, which the row mapper tells from an ISBN
			}
			if (subfield.equals("b") && PUBLICATION_FIELDS.contains(code)) {
				keys.add(new String[] {"orig_publisher_name", text});
				publisher = publisher == null ? text : publisher;
			}
			java.util.regex.Matcher found = YEAR.matcher(text);
			if (year == null && subfield.equals("c") && PUBLICATION_FIELDS.contains(code) && found.find()) {
				year = found.group();
				keys.add(new String[] {"publication_start_year", year});
				keys.add(new String[] {"publication_end_year", year});
			}
		}
		try (PreparedStatement statement = connection.prepareStatement("insert into record_key (record_id, name, val) values (?, ?, ?)")) {
			for (String[] key : keys) {
				statement.setObject(1, recordId);
				statement.setString(2, key[0]);
				statement.setString(3, key[1]);
				statement.addBatch();
			}
			statement.executeBatch();
		}
		// a document's years of publication (kat1_4.rok_od/rok_do, as the program's document loaders and the year facet's span read them): the year of the keys;
		// its main author, ISBN (as written; without one, its ISSN) and publisher (autor, isbn, nakl, which the document row mapper shows of a record loaded without its fields): the first of the keys
		try (PreparedStatement statement = connection.prepareStatement("update kat1_4 set rok_od = ?::integer, rok_do = ?::integer, autor = ?, isbn = ?, nakl = ? where record_id = ?")) {
			statement.setString(1, year);
			statement.setString(2, year);
			statement.setString(3, author);
			statement.setString(4, isbn != null ? isbn : issn);
			statement.setString(5, publisher);
			statement.setObject(6, recordId);
			statement.executeUpdate();
		}
	}

	/** The core of a valid ISBN or ISSN (Isbn.getCoreValue: without the 978/979 prefix and check digit), else null. */
	private static String isbnCore(String text) {
		try {
			return new cz.sollania.portaro.record.isbn.Isbn(text).getCoreValue();
		} catch (RuntimeException e) {
			return null; // not a valid ISBN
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

	/**
	 * The search fields of each stored, not deleted record: RECORD_ID, PNAZEV (name), REZS_FOND,
	 * STATUS, PSIGNATURA, PPRIRCISLO and REZS_LOKACE (signatures, access numbers and locations of its copies), REZS_EXTERNI (the outside providers of its e-books), REZS_TYP_FULLTEXT (the categories of the files in its directory and subdirectories), departments of its holdings (REZS_PUJC all but deleted ones, discarded too; REZS_PUBLIC_DEP of an active record and
	 * REZS_DRAFT_DEP of a draft, both without discarded or deleted holdings), per field "P" + tag
	 * (e.g. P245, P1) and "P" + field type id with "_val" and "_sort" (Pd245_val, Pd245_a_val),
	 * REZS_AUTOR (100, 110, 111, 700 $a or $main), REZS_ROK (the first year in 260/264 $c), REZS_DATVYT (the time of its creation event), P20 and PALL also the ISBN
	 * (020 $a) without hyphens and P20 its core (as the program searches it), P22 and PALL the ISSN (022 $a) likewise and P22 its core, REL_RECORD (the records its fields link to) and "P" + subfield type id + "_link" (Pd700_a_link, the record the subfield links to) and "_origin" (Pd700_a_origin, the record its value comes from) and PALL (all texts, each subfield and each whole field);
	 * ANSWER_ID is the id the search answers.
	 */
	static final class IndexedRecords {

		/** The creation date of a record as REZS_DATVYT: local time of the Czech time zone, yyyyMMddHHmmss. */
		private static final java.time.format.DateTimeFormatter CREATION_DATE = java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(java.time.ZoneId.of("Europe/Prague"));

		private IndexedRecords() {
		}

		static List<Map<String, List<String>>> load(Connection connection) throws SQLException {
			Map<String, Map<String, List<String>>> documents = new java.util.LinkedHashMap<>();
			try (PreparedStatement statement = connection.prepareStatement(
					"""
					select r.id, r.name, r.fk_fond, r.record_status_id, r.activation_event_id, 'D' || d.id_zaz as document_id, 'A' || a.id_aut as authority_id, c.create_date
					from record r left join kat1_4 d on d.record_id = r.id left join kataut_4 a on a.record_id = r.id left join event c on c.id = r.creation_event_id
					where r.deletion_event_id is null""");
				 ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					Map<String, List<String>> document = new java.util.HashMap<>();
					String id = rs.getString("id");
					add(document, "RECORD_ID", id);
					add(document, "PNAZEV", rs.getString("name"));
					add(document, "PALL", rs.getString("name"));
					add(document, "REZS_FOND", rs.getString("fk_fond"));
					add(document, "STATUS", rs.getString("record_status_id"));
					add(document, "ACTIVE", String.valueOf(rs.getObject("activation_event_id") != null));
					java.time.OffsetDateTime created = rs.getObject("create_date", java.time.OffsetDateTime.class);
					add(document, "REZS_DATVYT", created == null ? null : CREATION_DATE.format(created)); // as the program searches it (InstantToLuceneValueConverter)
					// the id a search answers: D + kinded id of a document, A + of an authority (the program reads a
					// plain number as a kinded id, so a record uuid starting with a digit would be misread)
					String answerId = rs.getString("document_id") != null ? rs.getString("document_id") : rs.getString("authority_id");
					add(document, "ANSWER_ID", answerId != null ? answerId : id);
					documents.put(id, document);
				}
			}
			try (PreparedStatement statement = connection.prepareStatement(
					"select record_id, department_id, discardion_event_id is null as current from record_holding where deletion_event_id is null");
				 ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					Map<String, List<String>> document = documents.get(rs.getString("record_id"));
					if (document != null) {
						add(document, "REZS_PUJC", rs.getString("department_id"));
						if (rs.getBoolean("current")) {
							add(document, "true".equals(document.get("ACTIVE").getFirst()) ? "REZS_PUBLIC_DEP" : "REZS_DRAFT_DEP", rs.getString("department_id"));
						}
					}
				}
			}
			// the signatures, access numbers and locations of a document's copies (the program searches them as PSIGNATURA, PPRIRCISLO, REZS_LOKACE)
			try (PreparedStatement statement = connection.prepareStatement("select record_id, signatura, prir_cislo, fk_lokace from kat1_5");
				 ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					Map<String, List<String>> document = documents.get(rs.getString("record_id"));
					if (document != null) {
						add(document, "PSIGNATURA", rs.getString("signatura"));
						add(document, "PPRIRCISLO", rs.getString("prir_cislo"));
						add(document, "REZS_LOKACE", rs.getString("fk_lokace"));
					}
				}
			}
			// the outside providers of a document's e-books (externi_zdroje by its id_zaz; the program searches them as REZS_EXTERNI)
			try (PreparedStatement statement = connection.prepareStatement("select r.id, z.zdroj from externi_zdroje z join record r on r.id_zaz = z.fk_zaz");
				 ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					Map<String, List<String>> document = documents.get(rs.getString("id"));
					if (document != null) {
						add(document, "REZS_EXTERNI", rs.getString("zdroj"));
					}
				}
			}
			// the categories of the files in a record's directory and its subdirectories (the program searches them as REZS_TYP_FULLTEXT)
			try (PreparedStatement statement = connection.prepareStatement("""
					with recursive d (record_id, directory_id) as (select id, directory_id from record where directory_id is not null
					union select d.record_id, s.id_fulltext_skupiny from d join fulltext_skupiny s on s.fk_nadr = d.directory_id)
					select d.record_id, f.fk_typ_fulltext from d join fulltext_soubory f on f.fk_fulltext_skupiny = d.directory_id""");
				 ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					Map<String, List<String>> document = documents.get(rs.getString("record_id"));
					if (document != null) {
						add(document, "REZS_TYP_FULLTEXT", rs.getString("fk_typ_fulltext"));
					}
				}
			}
			String sql = """
					select record_id, field_code, field_index, subfield_code, coalesce(large_text_value, text_value) as text, target_record_id, origin_record_id -- a long text whole (text_value holds its first 512 characters, BatchProcessor)
					from record_field order by record_id, field_code, field_index, subfield_index nulls first""";
			try (PreparedStatement statement = connection.prepareStatement(sql); ResultSet rs = statement.executeQuery()) {
				String fieldKey = null;
				StringBuilder fieldText = new StringBuilder();
				Map<String, List<String>> fieldDocument = null;
				String fieldCode = null;
				while (rs.next()) {
					Map<String, List<String>> document = documents.get(rs.getString("record_id"));
					String code = rs.getString("field_code");
					String subfield = rs.getString("subfield_code");
					String text = rs.getString("text");
					String key = rs.getString("record_id") + "/" + code + "/" + rs.getInt("field_index");
					if (!key.equals(fieldKey)) {
						addField(fieldDocument, fieldCode, fieldText.toString());
						fieldKey = key;
						fieldText.setLength(0);
						fieldDocument = document;
						fieldCode = code;
					}
					if (document != null) {
						add(document, "REL_RECORD", rs.getString("target_record_id")); // the records it links to
						if (subfield != null) {
							add(document, "P" + code + "_" + subfield + "_link", rs.getString("target_record_id")); // and by the linking subfield (Pd700_a_link)
							add(document, "P" + code + "_" + subfield + "_origin", rs.getString("origin_record_id")); // the record its value comes from (Pd700_a_origin)
						}
					}
					if (document == null || text == null || (subfield != null && subfield.matches("i[12]"))) {
						continue;
					}
					fieldText.append(fieldText.isEmpty() ? "" : " ").append(text);
					add(document, "PALL", text);
					if (subfield != null) {
						add(document, "P" + code + "_" + subfield + "_val", text);
						add(document, "P" + code + "_" + subfield + "_sort", text);
						if ((subfield.equals("a") || subfield.equals("main")) && AUTHOR_FIELDS.contains(code)) {
							add(document, "REZS_AUTOR", text); // an imported author is in subfield main, as the record keys take him
						}
						if (subfield.equals("a") && code.equals(ISBN_FIELD)) {
							String isbn = text.replaceAll("[\\s-]", "");
							add(document, "P20", isbn); // the program searches an ISBN by its normalized value, without hyphens
							add(document, "PALL", isbn); // so does the one-line search (KeywordsParserAppserver) in all fields
							add(document, "P20", isbnCore(text)); // and by its core, so its ten- and thirteen-digit forms find each other
						}
						if (subfield.equals("a") && code.equals(ISSN_FIELD)) {
							String issn = text.replaceAll("[\\s-]", "");
							add(document, "P22", issn); // an ISSN too, in its field and in all fields
							add(document, "PALL", issn);
							add(document, "P22", isbnCore(text)); // with its core, so its eight- and thirteen-digit forms find each other
						}
						java.util.regex.Matcher year = YEAR.matcher(text);
						if (subfield.equals("c") && PUBLICATION_FIELDS.contains(code) && year.find() && !document.containsKey("REZS_ROK")) {
							add(document, "REZS_ROK", year.group());
						}
					}
				}
				addField(fieldDocument, fieldCode, fieldText.toString());
			}
			return new ArrayList<>(documents.values());
		}

		private static void addField(Map<String, List<String>> document, String fieldCode, String text) {
			if (document == null || fieldCode == null || text.isEmpty()) {
				return;
			}
			String number = fieldCode.replaceAll("\\D", "");
			if (!number.isEmpty()) {
				add(document, "P" + Integer.parseInt(number), text);
			}
			add(document, "P" + fieldCode + "_val", text);
			add(document, "P" + fieldCode + "_sort", text);
			add(document, "PALL", text); // the whole field too, so a phrase runs on from one subfield into the next
		}

		private static void add(Map<String, List<String>> document, String field, String value) {
			if (value != null) {
				document.computeIfAbsent(field.toUpperCase(java.util.Locale.ROOT), k -> new ArrayList<>()).add(value);
			}
		}
	}

	/**
	 * A Lucene query as the program writes it: terms {@code FIELD:value}, {@code FIELD:(...)},
	 * {@code FIELD:"phrase"}, {@code FIELD:[a TO b]}, values ending in {@code *} (prefix), AND, OR
	 * (also between terms without an operator), NOT and -, parentheses, backslash escapes. Matching
	 * ignores case and diacritics; a term matches a word of the field's text or its whole value.
	 */
	static final class LuceneQuery {

		private interface Node {
			boolean matches(Map<String, List<String>> document);
		}

		private final Node root;

		private LuceneQuery(Node root) {
			this.root = root;
		}

		boolean matches(Map<String, List<String>> document) {
			return root.matches(document);
		}

		static LuceneQuery parse(String query) {
			Parser parser = new Parser(tokens(query));
			Node node = parser.or("PALL");
			if (parser.position < parser.tokens.size()) {
				throw new RequestException(10, "ParseException: unexpected '" + parser.tokens.get(parser.position).text() + "' in " + query);
			}
			return new LuceneQuery(node);
		}

		static String normalize(String text) {
			return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(java.util.Locale.ROOT);
		}

		private record Token(String text, boolean quoted, boolean symbol) {}

		private static List<Token> tokens(String query) {
			List<Token> tokens = new ArrayList<>();
			int i = 0;
			while (i < query.length()) {
				char c = query.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if ("()[]{}:".indexOf(c) >= 0) {
					tokens.add(new Token(String.valueOf(c), false, true));
					i++;
				} else if (c == '-' || c == '+') {
					// a sign before a term is its operator (must not, must); a lone sign is skipped
					if (i + 1 < query.length() && !Character.isWhitespace(query.charAt(i + 1))) {
						tokens.add(new Token(String.valueOf(c), false, true));
					}
					i++;
				} else if (c == '"') {
					StringBuilder phrase = new StringBuilder();
					i++;
					while (i < query.length() && query.charAt(i) != '"') {
						if (query.charAt(i) == '\\' && i + 1 < query.length()) {
							i++;
						}
						phrase.append(query.charAt(i++));
					}
					i++;
					tokens.add(new Token(phrase.toString(), true, false));
				} else {
					StringBuilder word = new StringBuilder();
					while (i < query.length() && !Character.isWhitespace(query.charAt(i)) && "()[]{}:\"".indexOf(query.charAt(i)) < 0) {
						if (query.charAt(i) == '\\' && i + 1 < query.length()) {
							i++;
						}
						word.append(query.charAt(i++));
					}
					tokens.add(new Token(word.toString(), false, false));
				}
			}
			return tokens;
		}

		private static final class Parser {
			private final List<Token> tokens;
			private int position;

			Parser(List<Token> tokens) {
				this.tokens = tokens;
			}

			private Token peek() {
				return position < tokens.size() ? tokens.get(position) : null;
			}

			private boolean peekWord(String... words) {
				Token token = peek();
				return token != null && !token.quoted() && !token.symbol() && List.of(words).contains(token.text());
			}

			private boolean peekSymbol(String symbol) {
				Token token = peek();
				return token != null && token.symbol() && token.text().equals(symbol);
			}

			private Token next(String expected) {
				Token token = peek();
				if (token == null) {
					throw new RequestException(10, "ParseException: missing " + expected);
				}
				position++;
				return token;
			}

			Node or(String field) {
				List<Node> nodes = new ArrayList<>();
				nodes.add(and(field));
				while (peek() != null && !peekSymbol(")")) {
					if (peekWord("OR", "||")) {
						position++;
					}
					nodes.add(and(field));
				}
				return nodes.size() == 1 ? nodes.getFirst() : document -> nodes.stream().anyMatch(node -> node.matches(document));
			}

			private Node and(String field) {
				List<Node> nodes = new ArrayList<>();
				nodes.add(clause(field));
				while (peekWord("AND", "&&")) {
					position++;
					nodes.add(clause(field));
				}
				return nodes.size() == 1 ? nodes.getFirst() : document -> nodes.stream().allMatch(node -> node.matches(document));
			}

			private Node clause(String field) {
				if (peekWord("NOT") || peekSymbol("-")) {
					position++;
					Node negated = clause(field);
					return document -> !negated.matches(document);
				}
				if (peekSymbol("+")) {
					position++;
					return clause(field);
				}
				if (peekSymbol("(")) {
					position++;
					Node group = or(field);
					expect(")");
					return group;
				}
				Token token = next("term");
				if (token.symbol()) {
					throw new RequestException(10, "ParseException: unexpected '" + token.text() + "'");
				}
				if (!token.quoted() && peekSymbol(":")) {
					position++;
					return fieldValue(token.text().toUpperCase(java.util.Locale.ROOT));
				}
				return term(field, token);
			}

			private Node fieldValue(String field) {
				if (peekSymbol("(")) {
					position++;
					Node group = or(field);
					expect(")");
					return group;
				}
				if (peekSymbol("[") || peekSymbol("{")) {
					boolean inclusive = next("range").text().equals("[");
					String from = next("range start").text();
					if (!peekWord("TO")) {
						throw new RequestException(10, "ParseException: range without TO");
					}
					position++;
					String to = next("range end").text();
					Token close = next("range end");
					boolean inclusiveTo = close.text().equals("]");
					return document -> document.getOrDefault(field, List.of()).stream().anyMatch(value -> inRange(value, from, to, inclusive, inclusiveTo));
				}
				return clause(field);
			}

			private void expect(String symbol) {
				if (!peekSymbol(symbol)) {
					throw new RequestException(10, "ParseException: missing '" + symbol + "'");
				}
				position++;
			}

			private static Node term(String field, Token token) {
				String wanted = normalize(token.text());
				if (token.quoted()) {
					String phrase = String.join(" ", words(wanted));
					return document -> document.getOrDefault(field, List.of()).stream()
							.anyMatch(value -> (" " + String.join(" ", words(normalize(value))) + " ").contains(" " + phrase + " ") || normalize(value).equals(wanted));
				}
				if (wanted.equals("*")) {
					// *:* is every record
					return document -> field.equals("*") || document.containsKey(field);
				}
				java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(
						java.util.Arrays.stream(wanted.split("\\*", -1)).map(java.util.regex.Pattern::quote).collect(java.util.stream.Collectors.joining(".*")));
				return document -> document.getOrDefault(field, List.of()).stream().anyMatch(value -> {
					String normalized = normalize(value);
					return pattern.matcher(normalized).matches() || words(normalized).stream().anyMatch(word -> pattern.matcher(word).matches());
				});
			}

			private static List<String> words(String text) {
				return java.util.Arrays.stream(text.split("[^\\p{L}\\p{N}]+")).filter(word -> !word.isEmpty()).toList();
			}

			private static boolean inRange(String value, String from, String to, boolean inclusiveFrom, boolean inclusiveTo) {
				java.util.Comparator<String> order = (a, b) -> {
					try {
						return new java.math.BigDecimal(a).compareTo(new java.math.BigDecimal(b));
					} catch (NumberFormatException e) {
						return normalize(a).compareTo(normalize(b));
					}
				};
				boolean afterFrom = from.equals("*") || (inclusiveFrom ? order.compare(value, from) >= 0 : order.compare(value, from) > 0);
				boolean beforeTo = to.equals("*") || (inclusiveTo ? order.compare(value, to) <= 0 : order.compare(value, to) < 0);
				return afterFrom && beforeTo;
			}
		}
	}
}
