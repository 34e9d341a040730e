/*
 * Stand-in for the appserver's Z39.50 client calls (/hled_z, ZServerServiceAppserver): the appserver
 * searches outside catalogues over Z39.50; here every Z-server asked for is answered from the local
 * records (the search fields of RecordCalls.IndexedRecords). A search
 * {@code <hled_z><servers><zserver id/>...</servers><query>and/or of constraintModel</query></hled_z>}
 * opens a session: {@code <hled_z><token/><results><result><zserver id/><count/></result>...</results></hled_z>};
 * {@code <hled_z><token/><fetch><zserver id/><position/><limit/></fetch></hled_z>} answers the MARC XML
 * of the found records (as /zaznam, under ids of their own: they come from "another" catalogue);
 * {@code <hled_z><token/><close>ANO</close></hled_z>} ends the session. Not the real server.
 */
package appserver.standin;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import appserver.standin.AppserverStandIn.RequestException;

import static appserver.standin.AppserverStandIn.child;
import static appserver.standin.AppserverStandIn.children;
import static appserver.standin.AppserverStandIn.escape;
import static appserver.standin.AppserverStandIn.intText;
import static appserver.standin.AppserverStandIn.tag;
import static appserver.standin.AppserverStandIn.text;

final class ZCalls {

	/** Found record ids by Z-server id, by session token. */
	private static final Map<String, Map<Integer, List<String>>> SESSIONS = new ConcurrentHashMap<>();

	/** Z-server ids by the ids fetch gave the found records, so a record saved under one is taken over from that server. */
	private static final Map<UUID, Integer> FETCHED = new ConcurrentHashMap<>();

	/** The Z-server's name (def_zserver.popis) as log_zklient.zdb, its id given twice (the name, or the id where it has none). */
	private static final String ZDB = "coalesce((select popis from def_zserver where id_zserver = ?::integer), ?)";

	/** Bib-1 use attributes (the constraint's semantic) and the search fields they look in; others look in all texts. */
	private static final Map<String, List<String>> USE_ATTRIBUTES = Map.of(
			"4", List.of("PNAZEV", "P245"),
			"1", List.of("REZS_AUTOR"),
			"1003", List.of("REZS_AUTOR"),
			"1004", List.of("REZS_AUTOR"),
			"7", List.of("P20"),
			"8", List.of("P22"),
			"31", List.of("REZS_ROK"));

	private ZCalls() {
	}

	static String search(AppserverStandIn standIn, Element request) throws SQLException {
		Element token = child(request, "token");
		if (token != null && child(request, "close") != null) {
			SESSIONS.remove(token.getTextContent().strip());
			return "<hled_z/>";
		}
		if (token != null) {
			return fetch(standIn, token.getTextContent().strip(), child(request, "fetch"));
		}
		Element query = child(request, "query");
		if (query == null) {
			throw new RequestException(8, "Request has no element query");
		}
		List<String> found = new ArrayList<>();
		try (Connection connection = standIn.connect()) {
			for (Map<String, List<String>> document : RecordCalls.IndexedRecords.load(connection)) {
				if ("true".equals(document.get("ACTIVE").getFirst()) && matchesAll(query, document)) {
					found.add(document.get("RECORD_ID").getFirst());
				}
			}
		}
		String sessionToken = UUID.randomUUID().toString();
		Map<Integer, List<String>> byServer = new LinkedHashMap<>();
		StringBuilder results = new StringBuilder();
		for (Element server : children(child(request, "servers"), "zserver")) {
			int serverId = Integer.parseInt(server.getAttribute("id"));
			byServer.put(serverId, found);
			results.append("<result><zserver id=\"").append(serverId).append("\"/>").append(tag("count", String.valueOf(found.size()))).append("</result>");
			countSearch(standIn, serverId, !found.isEmpty());
		}
		SESSIONS.put(sessionToken, byServer);
		return "<hled_z>" + tag("token", sessionToken) + "<results>" + results + "</results></hled_z>";
	}

	/**
	 * As the appserver, counts the search of a Z-server in the Z client statistics of the month (log_zklient, read by
	 * /api/stats/z): pocet_total, and pocet_nalez when something was found; the target database zdb is the server's
	 * name (def_zserver.popis), the stand-in having no address of it. Records taken over (pocet_pouz): see countTakeOver.
	 */
	private static void countSearch(AppserverStandIn standIn, int serverId, boolean found) throws SQLException {
		LocalDate today = LocalDate.now();
		String year = String.valueOf(today.getYear()), month = String.valueOf(today.getMonthValue()), id = String.valueOf(serverId), nalez = found ? "1" : "0";
		try (Connection connection = standIn.connect()) {
			if (AppserverStandIn.execute(connection, "update log_zklient set pocet_total = coalesce(pocet_total, 0) + 1, pocet_nalez = coalesce(pocet_nalez, 0) + ?::integer"
					+ " where rok = ?::integer and mesic = ?::integer and zdb = " + ZDB, List.of(nalez, year, month, id, id)) == 0) {
				AppserverStandIn.execute(connection, "insert into log_zklient (rok, mesic, zdb, pocet_total, pocet_nalez, pocet_pouz) values (?::integer, ?::integer, "
						+ ZDB + ", 1, ?::integer, 0)", List.of(year, month, id, id, nalez));
			}
		}
	}

	/** As the appserver, counts a new record saved under an id a fetch gave (taken over) in pocet_pouz of its server's month row. */
	static void countTakeOver(Connection connection, UUID recordId) throws SQLException {
		Integer serverId = FETCHED.remove(recordId);
		if (serverId != null) {
			LocalDate today = LocalDate.now();
			AppserverStandIn.execute(connection, "update log_zklient set pocet_pouz = coalesce(pocet_pouz, 0) + 1 where rok = ?::integer and mesic = ?::integer"
					+ " and zdb = " + ZDB, List.of(String.valueOf(today.getYear()),
					String.valueOf(today.getMonthValue()), serverId.toString(), serverId.toString()));
		}
	}

	private static String fetch(AppserverStandIn standIn, String token, Element fetch) throws SQLException {
		Map<Integer, List<String>> session = SESSIONS.get(token);
		if (session == null || fetch == null) {
			throw new RequestException(20, "Z search session " + token + " does not exist");
		}
		int serverId = Integer.parseInt(child(fetch, "zserver").getAttribute("id"));
		List<String> found = session.getOrDefault(serverId, List.of());
		int position = intText(fetch, "position");
		int limit = intText(fetch, "limit");
		List<String> ids = found.subList(Math.min(Math.max(position, 0), found.size()), Math.min(Math.max(position, 0) + limit, found.size()));
		if (ids.isEmpty()) {
			return "<zaznam/>";
		}
		String records = RecordCalls.detail(standIn, Map.of("uuid", String.join(",", ids)));
		// in one pass, so a record whose id is another found record's foreign id (one taken over from here) keeps its own
		return Pattern.compile("<record record_id=\"([^\"]+)\"").matcher(records).replaceAll(record -> {
			UUID foreignId = UUID.nameUUIDFromBytes(("zserver-" + serverId + "-" + record.group(1)).getBytes(StandardCharsets.UTF_8));
			FETCHED.put(foreignId, serverId);
			return "<record record_id=\"" + foreignId + "\"";
		});
	}

	/** The query element's own content: one and/or or constraintModel. */
	private static boolean matchesAll(Element query, Map<String, List<String>> document) {
		for (Element element : elements(query)) {
			if (!matches(element, document)) {
				return false;
			}
		}
		return true;
	}

	private static boolean matches(Element element, Map<String, List<String>> document) {
		switch (element.getTagName()) {
			case "and" -> {
				return matchesAll(element, document);
			}
			case "or" -> {
				for (Element item : elements(element)) {
					if (matches(item, document)) {
						return true;
					}
				}
				return false;
			}
			case "constraintModel" -> {
				String use = text(child(element, "constraint"), "semantic");
				// the words anywhere in the field, untruncated (as the program asks: position 3, phrase, truncation 100)
				String words = words(text(element, "model"));
				for (String field : USE_ATTRIBUTES.getOrDefault(use, List.of("PALL"))) {
					for (String value : document.getOrDefault(field, List.of())) {
						if (words(value).contains(words)) {
							return true;
						}
					}
				}
				return false;
			}
			default -> throw new RequestException(10, "Unknown Z query element " + escape(element.getTagName()));
		}
	}

	/** The letters and digits of the text (hyphens dropped, as in an ISBN) as words between spaces. */
	private static String words(String text) {
		return " " + String.join(" ", RecordCalls.LuceneQuery.normalize(text).replace("-", "").split("[^\\p{L}\\p{N}]+")).strip() + " ";
	}

	private static List<Element> elements(Element parent) {
		List<Element> elements = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element element) {
				elements.add(element);
			}
		}
		return elements;
	}
}
