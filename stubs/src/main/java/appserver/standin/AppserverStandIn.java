/*
 * Stand-in for the vendor's appserver (the host program the web application calls over HTTP with
 * XML bodies); it is not the real server. It answers the calls the program makes from the same
 * PostgreSQL database the program uses, with nothing canned: the connection details it was started
 * with, table writes run as parameterised SQL, and the other calls as plain row reads and writes.
 * Plain JDK HTTP server and JDBC, no Spring.
 */
package appserver.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class AppserverStandIn implements AutoCloseable {

	private static final System.Logger LOG = System.getLogger(AppserverStandIn.class.getName());

	/** The dates of the answers, d.M.yyyy. */
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d.M.yyyy");

	private final HttpServer server;
	private final String jdbcUrl;
	private final String user;
	private final String password;
	/** Api secret a client must show at /auth to get a key; null = calls need no key. */
	private final String apiSecret;
	private final Set<String> issuedKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();

	private AppserverStandIn(HttpServer server, String jdbcUrl, String user, String password, String apiSecret) {
		this.server = server;
		this.jdbcUrl = jdbcUrl;
		this.user = user;
		this.password = password;
		this.apiSecret = apiSecret == null || apiSecret.isBlank() ? null : apiSecret;
	}

	/**
	 * Arguments: [port] [jdbcUrl] [user] [password] [apiSecret]; defaults 8182,
	 * jdbc:postgresql://localhost:5432/portaro, portaro, portaro, none (or env APPSERVER_PORT, DB_URL,
	 * DB_USER, DB_PASSWORD, APPSERVER_API_SECRET).
	 */
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(arg(args, 0, "APPSERVER_PORT", "8182"));
		String url = arg(args, 1, "DB_URL", "jdbc:postgresql://localhost:5432/portaro");
		String user = arg(args, 2, "DB_USER", "portaro");
		String password = arg(args, 3, "DB_PASSWORD", "portaro");
		String apiSecret = arg(args, 4, "APPSERVER_API_SECRET", "");
		AppserverStandIn standIn = start(port, url, user, password, apiSecret);
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
		System.out.println("Appserver stand-in listening on http://localhost:" + standIn.port() + " (database " + url + ")");
	}

	private static String arg(String[] args, int index, String env, String fallback) {
		if (args.length > index && !args[index].isBlank()) {
			return args[index];
		}
		String fromEnv = System.getenv(env);
		return fromEnv == null || fromEnv.isBlank() ? fallback : fromEnv;
	}

	/**
	 * Starts the stand-in on localhost:port (0 = any free port, see {@link #port()}).
	 */
	public static AppserverStandIn start(int port, String jdbcUrl, String user, String password) throws IOException {
		return start(port, jdbcUrl, user, password, null);
	}

	/**
	 * As {@link #start(int, String, String, String)}; with an api secret, every call but
	 * /properties and /auth must carry a key (uri parameter "key") that /auth gave for that secret.
	 */
	public static AppserverStandIn start(int port, String jdbcUrl, String user, String password, String apiSecret) throws IOException {
		try {
			// registers the driver with this class's loader (inside the program's jar, DriverManager's own lookup misses it)
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("PostgreSQL driver not on the classpath", e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		AppserverStandIn standIn = new AppserverStandIn(server, jdbcUrl, user, password, apiSecret);
		server.createContext("/", standIn::handle);
		server.createContext("/fulltext", exchange -> FileCalls.fulltext(standIn, exchange));
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		return standIn;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		if (server.getExecutor() instanceof java.util.concurrent.ExecutorService executor) {
			executor.shutdownNow();
		}
	}

	@Override
	public void close() {
		stop();
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String answer;
		int status = 200;
		try {
			Map<String, String> params = queryParams(exchange.getRequestURI().getRawQuery());
			String body = readBody(exchange.getRequestBody());
			LOG.log(System.Logger.Level.DEBUG, "{0} {1} {2}", exchange.getRequestMethod(), path, params);
			if (apiSecret != null && !path.equals("/properties") && !path.equals("/auth") && !issuedKeys.contains(params.getOrDefault("key", ""))) {
				status = 401;
				throw new RequestException(401, "Call " + path + " is not authorized");
			}
			answer = switch (path) {
				case "/properties" -> properties();
				case "/auth" -> auth(parse(body));
				case "/dml" -> dml(parse(body));
				case "/kat_cten_kat_vyp" -> readerCatLoanCat(parse(body));
				case "/vyber_klice" -> keywords(parse(body));
				case "/over_prodlouzeni" -> renewal(parse(body), false);
				case "/prodlouzeni" -> renewal(parse(body), true);
				case "/vraceni" -> returning(parse(body));
				case "/zrus_rezervaci" -> cancelWaitingLoan(parse(body));
				case "/zpozdne" -> delayPenalty(parse(body));
				case "/smaz_cten" -> deleteReader(parse(body));
				case "/config/refresh" -> refresh(parse(body));
				case "/ulozit_blob" -> FileCalls.storeBlob(this, parse(body));
				case "/zaznam" -> "POST".equals(exchange.getRequestMethod()) ? RecordCalls.save(this, body, params.get("userId")) : RecordCalls.detail(this, params);
				case "/hled" -> RecordCalls.search(this, parse(body));
				case "/smaz_zazn" -> RecordCalls.delete(this, parse(body));
				case "/sluc_aut" -> RecordCalls.mergeAuthorities(this, parse(body));
				case "/registrace" -> ReaderCalls.registrationExtension(this, parse(body));
				case "/over_reze" -> CatalogueCalls.availability(this, parse(body));
				case "/smaz_ex" -> CatalogueCalls.deleteExemplar(this, parse(body));
				case "/rezervace" -> CirculationCalls.loanRequest(this, parse(body));
				case "/pujceni" -> CirculationCalls.lending(this, parse(body));
				case "/extern_vypuc" -> CirculationCalls.externalLending(this, parse(body));
				case "/record_adoption" -> SignInCalls.recordAdoption(this, parse(body));
				case "/hled_z" -> ZCalls.search(this, parse(body));
				default -> null;
			};
			if (answer == null) {
				status = 404;
				answer = error(404, "Unknown appserver call " + path);
			}
		} catch (RequestException e) {
			answer = error(e.number, e.getMessage());
		} catch (SQLException e) {
			LOG.log(System.Logger.Level.WARNING, "SQL error in " + path, e);
			answer = error(sqlErrorNumber(e), e.getMessage());
		} catch (RuntimeException e) {
			LOG.log(System.Logger.Level.WARNING, "Error in " + path, e);
			status = 500;
			answer = error(500, String.valueOf(e.getMessage()));
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ------------------------------------------------------------------ /properties

	/**
	 * The database the program must use: the one this stand-in was started with.
	 */
	private String properties() throws SQLException {
		String dbVersion;
		try (Connection connection = connect()) {
			DatabaseMetaData metaData = connection.getMetaData();
			dbVersion = metaData.getDatabaseProductName() + " " + metaData.getDatabaseProductVersion();
		}
		return "<properties>"
				+ tag("version", "stand-in (" + dbVersion + ")")
				+ tag("url", "http://localhost:" + port())
				+ tag("databaseDriver", driverOf(jdbcUrl))
				+ tag("databaseUrl", jdbcUrl)
				+ "</properties>";
	}

	private static String driverOf(String url) {
		if (url.startsWith("jdbc:postgresql:")) {
			return "org.postgresql.Driver";
		}
		if (url.startsWith("jdbc:firebirdsql:")) {
			return "org.firebirdsql.jdbc.FBDriver";
		}
		throw new RequestException(2, "Unknown database driver for " + url);
	}

	// ------------------------------------------------------------------ /auth

	/**
	 * {@code <auth><apiSecret>s</apiSecret></auth>}: a new key for the right secret,
	 * {@code <auth><key>k</key></auth>}.
	 */
	private String auth(Element auth) {
		Element secret = child(auth, "apiSecret");
		if (apiSecret != null && (secret == null || !apiSecret.equals(secret.getTextContent().strip()))) {
			throw new RequestException(401, "Wrong api secret");
		}
		String key = java.util.UUID.randomUUID().toString();
		issuedKeys.add(key);
		return "<auth>" + tag("key", key) + "</auth>";
	}

	// ------------------------------------------------------------------ /dml

	/**
	 * {@code <dml><write table mode><where><col name [null]>v</col></where><values>...</values></write></dml>},
	 * all writes in one transaction; answers {@code <dml><generated table column>v</generated>...</dml>}
	 * with the key columns the database generated on insert.
	 */
	private String dml(Element dml) throws SQLException {
		StringBuilder answer = new StringBuilder("<dml>");
		try (Connection connection = connect()) {
			connection.setAutoCommit(false);
			try {
				Map<String, String> writtenIds = new HashMap<>();
				for (Element write : children(dml, "write")) {
					answer.append(write(connection, write, writtenIds));
				}
				connection.commit();
			} catch (SQLException | RuntimeException e) {
				connection.rollback();
				throw e;
			}
		}
		return answer.append("</dml>").toString();
	}

	/**
	 * {@code <refs><col name="fk_x" ref="table.id_col"/></refs>} of a write fill its columns with the
	 * key written or generated by an earlier write of the same request.
	 */
	private String write(Connection connection, Element write, Map<String, String> writtenIds) throws SQLException {
		String table = write.getAttribute("table").toLowerCase(Locale.ROOT);
		String mode = write.getAttribute("mode").toLowerCase(Locale.ROOT);
		Table meta = table(connection, table);
		Map<String, String> where = cols(meta, child(write, "where"));
		Map<String, String> values = cols(meta, child(write, "values"));
		Element refs = child(write, "refs");
		for (Element ref : refs == null ? List.<Element>of() : children(refs, "col")) {
			String id = writtenIds.get(ref.getAttribute("ref").toLowerCase(Locale.ROOT));
			if (id == null) {
				throw new RequestException(3, "No earlier write of " + ref.getAttribute("ref") + " for " + table + "." + ref.getAttribute("name"));
			}
			values.put(ref.getAttribute("name").toLowerCase(Locale.ROOT), id);
		}
		Map<String, String> all = merged(where, values);
		all.forEach((column, value) -> writtenIds.put(meta.name + "." + column, value));
		return switch (mode) {
			case "insert" -> insert(connection, meta, all, writtenIds);
			case "update" -> {
				update(connection, meta, where, values);
				yield "";
			}
			case "delete" -> {
				requireWhere(meta, where, mode);
				execute(connection, "delete from " + meta.name + " where " + conditions(where), whereParams(where));
				yield "";
			}
			case "upsert" -> {
				if (!where.isEmpty() && update(connection, meta, where, values) > 0) {
					yield "";
				}
				yield insert(connection, meta, all, writtenIds);
			}
			default -> throw new RequestException(3, "Unknown write mode '" + mode + "' for table " + table);
		};
	}

	private static Map<String, String> merged(Map<String, String> where, Map<String, String> values) {
		Map<String, String> all = new LinkedHashMap<>(where);
		all.putAll(values);
		return all;
	}

	private String insert(Connection connection, Table meta, Map<String, String> values, Map<String, String> writtenIds) throws SQLException {
		// a null or 0 key (a new row's where, e.g. the discard's upsert by id_ubytek 0) is generated
		values.entrySet().removeIf(e -> (e.getValue() == null || "0".equals(e.getValue())) && meta.primaryKey.contains(e.getKey()));
		String sql = values.isEmpty()
				? "insert into " + meta.name + " default values"
				: "insert into " + meta.name + " (" + String.join(", ", values.keySet()) + ") values (" + placeholders(values.size()) + ")";
		List<String> generatedColumns = meta.primaryKey.stream().filter(column -> !values.containsKey(column)).toList();
		if (generatedColumns.isEmpty()) {
			execute(connection, sql, new ArrayList<>(values.values()));
			for (String column : meta.primaryKey) {
				advanceSequence(connection, meta, column);
			}
			return "";
		}
		StringBuilder generated = new StringBuilder();
		try (PreparedStatement statement = connection.prepareStatement(sql + " returning " + String.join(", ", generatedColumns))) {
			bind(statement, new ArrayList<>(values.values()));
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					for (String column : generatedColumns) {
						writtenIds.put(meta.name + "." + column, String.valueOf(rs.getObject(column)));
						generated.append("<generated table=\"").append(escape(meta.name)).append("\" column=\"").append(escape(column)).append("\">")
								.append(escape(String.valueOf(rs.getObject(column)))).append("</generated>");
					}
				}
			}
		}
		return generated.toString();
	}

	/** A key given explicitly moves the column's sequence past it, so later generated keys stay free. */
	private static void advanceSequence(Connection connection, Table meta, String column) throws SQLException {
		// only a column with a sequence (serial) is advanced; uuid keys have none
		String sequence;
		try (PreparedStatement statement = connection.prepareStatement("select pg_get_serial_sequence(?, ?)")) {
			statement.setString(1, meta.name);
			statement.setString(2, column);
			try (ResultSet rs = statement.executeQuery()) {
				sequence = rs.next() ? rs.getString(1) : null;
			}
		}
		if (sequence == null) {
			return;
		}
		try (PreparedStatement statement = connection.prepareStatement("select setval(?::regclass, (select max(" + column + ") from " + meta.name + ")::bigint)")) {
			statement.setString(1, sequence);
			statement.execute();
		}
	}

	private int update(Connection connection, Table meta, Map<String, String> where, Map<String, String> values) throws SQLException {
		requireWhere(meta, where, "update");
		if (values.isEmpty()) {
			return countRows(connection, meta, where);
		}
		List<String> params = new ArrayList<>(values.values());
		params.addAll(whereParams(where));
		String set = String.join(", ", values.keySet().stream().map(column -> column + " = ?").toList());
		return execute(connection, "update " + meta.name + " set " + set + " where " + conditions(where), params);
	}

	private int countRows(Connection connection, Table meta, Map<String, String> where) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select count(*) from " + meta.name + " where " + conditions(where))) {
			bind(statement, whereParams(where));
			try (ResultSet rs = statement.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	private static void requireWhere(Table meta, Map<String, String> where, String mode) {
		if (where.isEmpty()) {
			throw new RequestException(4, "Write '" + mode + "' of table " + meta.name + " has no where columns");
		}
	}

	/** Null-valued where columns match null ("is null"), the others are parameters. */
	private static String conditions(Map<String, String> where) {
		return String.join(" and ", where.entrySet().stream()
				.map(e -> e.getValue() == null ? e.getKey() + " is null" : e.getKey() + " = ?").toList());
	}

	static int execute(Connection connection, String sql, List<String> params) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, params);
			return statement.executeUpdate();
		}
	}

	private static List<String> whereParams(Map<String, String> where) {
		return where.values().stream().filter(java.util.Objects::nonNull).toList();
	}

	static void bind(PreparedStatement statement, List<String> params) throws SQLException {
		int index = 1;
		for (String param : params) {
			statement.setString(index++, param);
		}
	}

	private static Map<String, String> cols(Table meta, Element group) {
		Map<String, String> cols = new LinkedHashMap<>();
		if (group == null) {
			return cols;
		}
		for (Element col : children(group, "col")) {
			String column = col.getAttribute("name").toLowerCase(Locale.ROOT);
			if (!meta.columns.contains(column)) {
				throw new RequestException(5, "Table " + meta.name + " has no column " + column);
			}
			cols.put(column, "true".equals(col.getAttribute("null")) ? null : col.getTextContent());
		}
		return cols;
	}

	private static String placeholders(int count) {
		return String.join(", ", java.util.Collections.nCopies(count, "?"));
	}

	// ------------------------------------------------------------------ /config/refresh

	/**
	 * The program asks the appserver to reload its configuration tables after it wrote them. The
	 * stand-in reads them anew on every call, so it only checks that the tables exist.
	 */
	private String refresh(Element request) throws SQLException {
		StringBuilder answer = new StringBuilder("<refreshed>");
		try (Connection connection = connect()) {
			for (Element table : children(request, "table")) {
				answer.append(tag("table", table(connection, table.getTextContent().trim()).name()));
			}
		}
		return answer.append("</refreshed>").toString();
	}

	// ------------------------------------------------------------------ /kat_cten_kat_vyp

	/**
	 * {@code <kat_cten_kat_vyp><KAT_CTEN/><KAT_VYP/></kat_cten_kat_vyp>}: the fees, loan period and
	 * renewal count of the def_ctenvyp row of that reader and loan category; values of a missing row
	 * are empty.
	 */
	private String readerCatLoanCat(Element request) throws SQLException {
		String readerCategory = text(request, "KAT_CTEN");
		String loanCategory = text(request, "KAT_VYP");
		String sql = "select popl_obj, popl_reze, doba_vyp, max_prol from def_ctenvyp where fk_ctenkat = ? and fk_vypkat = ?";
		String[] values = new String[4];
		try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, List.of(readerCategory, loanCategory));
			try (ResultSet rs = statement.executeQuery()) {
				if (rs.next()) {
					for (int i = 0; i < values.length; i++) {
						Object value = rs.getObject(i + 1);
						values[i] = value == null ? "" : value.toString();
					}
				}
			}
		}
		return "<kat_cten_kat_vyp>"
				+ tag("POPL_OBJ", values[0])
				+ tag("POPL_REZE", values[1])
				+ tag("VYP_DOBA", values[2])
				+ tag("MAX_PRODL", values[3])
				+ "</kat_cten_kat_vyp>";
	}

	static String text(Element parent, String name) {
		Element element = child(parent, name);
		if (element == null) {
			throw new RequestException(8, "Request has no element " + name);
		}
		return element.getTextContent().strip();
	}

	// ------------------------------------------------------------------ /vyber_klice

	private static final java.util.regex.Pattern KEYWORD = java.util.regex.Pattern.compile("\"[^\"]*\"|[\\p{L}\\p{N}]+");

	/**
	 * {@code <vyber_klice><TEXT>row</TEXT>[<POLE>field</POLE>]</vyber_klice>}: the words of the row,
	 * its letters and digits as the search index splits the values (a quoted phrase stays one word),
	 * {@code <vyber_klice><slovo>w</slovo>...</vyber_klice>}.
	 */
	private static String keywords(Element request) {
		StringBuilder answer = new StringBuilder("<vyber_klice>");
		java.util.regex.Matcher matcher = KEYWORD.matcher(text(request, "TEXT"));
		while (matcher.find()) {
			answer.append(tag("slovo", matcher.group()));
		}
		return answer.append("</vyber_klice>").toString();
	}

	// ------------------------------------------------------------------ loans (table vypuc2)

	/** cis_reze of a lent loan; 1-50 waiting list, 51-54 orders and reservations (see LoanState). */
	private static final int LENT = 0;

	/**
	 * Lent loan of vypuc2 with the def_ctenvyp rule of its reader category and its exemplar's loan
	 * category (loan period, renewal count limit, fine per day).
	 */
	private record LentLoan(int id, int readerId, java.sql.Timestamp endDate, int renewals, java.time.LocalDate registrationEnd,
							Integer period, Integer maxRenewals, java.math.BigDecimal finePerDay, boolean renewalFromEndDate) {}

	private static final String LENT_LOAN_SQL = """
			select v.id_vypuc, v.fk_uziv_cten, v.dat_prol, coalesce(v.pocet_prol, 0) as pocet_prol, c.kon_reg,
			       r.doba_vyp, r.max_prol, r.pokuta, coalesce(r.je_prol_od_kon_vyp, false) as od_konce
			from vypuc2 v
			left join ctenari c on c.fk_uziv = v.fk_uziv_cten
			left join kat1_5 e on e.id_ex = v.fk_ex
			left join def_ctenvyp r on r.fk_ctenkat = c.fk_ctenkat and r.fk_vypkat = e.fk_vypkat
			where v.cis_reze = 0 and v.dat_vr is null""";

	private static List<LentLoan> lentLoans(Connection connection, String condition, Object param) throws SQLException {
		List<LentLoan> loans = new ArrayList<>();
		try (PreparedStatement statement = connection.prepareStatement(LENT_LOAN_SQL + " and " + condition)) {
			statement.setObject(1, param);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					java.sql.Date registrationEnd = rs.getDate("kon_reg");
					loans.add(new LentLoan(rs.getInt("id_vypuc"), rs.getInt("fk_uziv_cten"), rs.getTimestamp("dat_prol"), rs.getInt("pocet_prol"),
							registrationEnd == null ? null : registrationEnd.toLocalDate(),
							(Integer) rs.getObject("doba_vyp"), (Integer) rs.getObject("max_prol"), rs.getBigDecimal("pokuta"), rs.getBoolean("od_konce")));
				}
			}
		}
		return loans;
	}

	private static LentLoan lentLoan(Connection connection, int loanId) throws SQLException {
		List<LentLoan> loans = lentLoans(connection, "v.id_vypuc = ?", loanId);
		if (loans.isEmpty()) {
			throw new RequestException(1, "Výpůjčka " + loanId + " není vypůjčena");
		}
		return loans.getFirst();
	}

	static int intText(Element request, String name) {
		try {
			return Integer.parseInt(text(request, name));
		} catch (NumberFormatException e) {
			throw new RequestException(8, "Element " + name + " is not a number");
		}
	}

	static boolean flag(Element request, String name) {
		Element element = child(request, name);
		return element != null && "true".equalsIgnoreCase(element.getTextContent().strip());
	}

	private static long daysLate(java.sql.Timestamp endDate, java.time.Instant now) {
		if (endDate == null || !endDate.toInstant().isBefore(now)) {
			return 0;
		}
		// the days after the due date, as the library's calendar counts them: a return on the due date is not late
		java.time.ZoneId zone = java.time.ZoneId.of("Europe/Prague");
		return java.time.temporal.ChronoUnit.DAYS.between(endDate.toInstant().atZone(zone).toLocalDate(), now.atZone(zone).toLocalDate());
	}

	/**
	 * {@code <prodlouzeni><ID_VYPUC/><PUJCOVNA/><POVOLIT_ZPOZDENE/><POVOLIT_DLUZNIKA/><POVOLIT_PROSLOU_REGISTRACI/></prodlouzeni>}:
	 * checks the loan can be renewed (error answer with the reason if not; a reader whose transactions in platby sum
	 * below zero is a debtor; not while a reader waits for its exemplar or record, cis_reze 1-50, to whom the exemplar would go); when renewing, moves
	 * dat_prol by the rule's loan period (never earlier than it was) and counts the renewal.
	 */
	private String renewal(Element request, boolean renew) throws SQLException {
		int loanId = intText(request, "ID_VYPUC");
		int departmentId = intText(request, "PUJCOVNA");
		java.time.Instant now = java.time.Instant.now();
		try (Connection connection = connect()) {
			LentLoan loan = lentLoan(connection, loanId);
			if (!flag(request, "POVOLIT_ZPOZDENE") && daysLate(loan.endDate(), now) > 0) {
				throw new RequestException(2, "Výpůjčka je po termínu vrácení");
			}
			if (!flag(request, "POVOLIT_PROSLOU_REGISTRACI") && loan.registrationEnd() != null
					&& loan.registrationEnd().isBefore(java.time.LocalDate.now(java.time.ZoneId.of("Europe/Prague")))) {
				throw new RequestException(3, "Čtenáři prošla registrace");
			}
			if (!flag(request, "POVOLIT_DLUZNIKA") && firstInt(connection, "select count(*) from vypuc2 v where v.id_vypuc = ?"
					+ " and (select sum(p.castka) from platby p where p.fk_uziv_vlastnik = v.fk_uziv_cten) < 0", loanId) > 0) {
				throw new RequestException(7, "Čtenář má dluh");
			}
			if (loan.period() == null) {
				throw new RequestException(4, "Pro kategorii čtenáře a výpůjční kategorii exempláře není výpůjční doba");
			}
			if (firstInt(connection, "select count(*) from vypuc2 v join kat1_5 e on e.id_ex = v.fk_ex join def_vypkat k on k.id_vypkat = e.fk_vypkat"
					+ " where v.id_vypuc = ? and not coalesce(k.je_prol, false)", loanId) > 0) {
				throw new RequestException(6, "Výpůjční kategorie exempláře prodloužení nedovoluje");
			}
			if (loan.maxRenewals() != null && loan.renewals() >= loan.maxRenewals()) {
				throw new RequestException(5, "Výpůjčka byla prodloužena už " + loan.renewals() + "x, víc nelze");
			}
			if (firstInt(connection, "select count(*) from vypuc2 w join vypuc2 v on v.id_vypuc = ? join kat1_5 e on e.id_ex = v.fk_ex where " + WAITING_FOR_LOANS_EXEMPLAR, loanId) > 0) {
				throw new RequestException(9, "Na dokument čeká další čtenář");
			}
			if (!renew) {
				return "<over_prodlouzeni/>";
			}
			java.time.Instant from = loan.renewalFromEndDate() && loan.endDate() != null ? loan.endDate().toInstant() : now;
			java.time.Instant newEnd = from.atZone(java.time.ZoneId.of("Europe/Prague")).plusDays(loan.period()).toInstant();
			if (loan.endDate() != null && loan.endDate().toInstant().isAfter(newEnd)) {
				newEnd = loan.endDate().toInstant(); // a renewal never shortens the loan
			}
			try (PreparedStatement statement = connection.prepareStatement("update vypuc2 set dat_prol = ?, pocet_prol = ?, fk_pujc_zmena = ? where id_vypuc = ?")) {
				statement.setTimestamp(1, java.sql.Timestamp.from(newEnd));
				statement.setInt(2, loan.renewals() + 1);
				statement.setInt(3, departmentId);
				statement.setInt(4, loanId);
				statement.executeUpdate();
			}
			return "<prodlouzeni>"
					+ tag("POCET_DNU", String.valueOf(loan.period()))
					+ tag("POCET_PRODLOUZENI", String.valueOf(loan.renewals() + 1))
					+ tag("DAT_VR", newEnd.toString())
					+ "</prodlouzeni>";
		}
	}

	/**
	 * {@code <vraceni><ID_VYPUC/><PUJCOVNA/><ID_UZIV/>...</vraceni>}: marks the loan returned
	 * (dat_vr), the fine for the days after dat_prol by the rule (unless IGNORE_PENALTY_GENERATION), charged to the reader
	 * and the first waiting loan of the same exemplar or record, which becomes an unsent reservation of the exemplar.
	 */
	private String returning(Element request) throws SQLException {
		int loanId = intText(request, "ID_VYPUC");
		int departmentId = intText(request, "PUJCOVNA");
		java.time.Instant now = java.time.Instant.now();
		try (Connection connection = connect()) {
			LentLoan loan = lentLoan(connection, loanId);
			try (PreparedStatement statement = connection.prepareStatement("update vypuc2 set dat_vr = ?, fk_pujc_zmena = ? where id_vypuc = ?")) {
				statement.setTimestamp(1, java.sql.Timestamp.from(now));
				statement.setInt(2, departmentId);
				statement.setInt(3, loanId);
				statement.executeUpdate();
			}
			StringBuilder answer = new StringBuilder("<vraceni>");
			String waitingId = handExemplarToFirstWaiting(connection, loanId);
			if (waitingId != null) {
				answer.append(tag("ID_VYPUC_CEKAJICI", waitingId));
			}
			long late = daysLate(loan.endDate(), now);
			if (!flag(request, "IGNORE_PENALTY_GENERATION") && late > 0 && loan.finePerDay() != null && loan.finePerDay().signum() > 0) {
				String fine = loan.finePerDay().multiply(java.math.BigDecimal.valueOf(late)).setScale(2).toPlainString();
				answer.append(tag("POKUTA", fine));
				// the fine is charged: the reader's debt of the library's first amount type of fines (def_popl of category 4), where it has one
				execute(connection, "insert into platby (fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas) select ?::integer, -?::numeric, id_popl, ?::integer, ?::integer, ?::integer, now()"
						+ " from def_popl where fk_typpopl = 4 order by poradi, id_popl limit 1", List.of(String.valueOf(loan.readerId()), fine, String.valueOf(departmentId), text(request, "ID_UZIV"), String.valueOf(departmentId)));
			}
			return answer.append("</vraceni>").toString();
		}
	}

	/**
	 * {@code <zrus_rezervaci><ID_VYPUC/><ID_UZIV/></zrus_rezervaci>}: deletes the waiting loan
	 * (order, reservation or place on the waiting list); the exemplar a cancelled order or reservation held goes to the
	 * first waiting reader, as a returned one does.
	 */
	private String cancelWaitingLoan(Element request) throws SQLException {
		int loanId = intText(request, "ID_VYPUC");
		try (Connection connection = connect();
			 PreparedStatement statement = connection.prepareStatement("delete from vypuc2 where id_vypuc = ? and cis_reze <> ? and dat_vr is null")) {
			// the readers behind a cancelled place on the record's waiting list move up one place
			moveUpWaitingListBehind(connection, String.valueOf(loanId));
			handExemplarToFirstWaiting(connection, loanId);
			statement.setInt(1, loanId);
			statement.setInt(2, LENT);
			if (statement.executeUpdate() == 0) {
				throw new RequestException(1, "Čekající výpůjčka " + loanId + " neexistuje");
			}
		}
		return "<zrus_rezervaci/>";
	}

	/**
	 * Readers waiting (w, cis_reze 1-50) for the exemplar e or the record of loan v to whom e would go: their def_ctenvyp rule
	 * does not forbid lending it (je_pujc), they named no desired buildings or e's (vypuc_reze_pujcovny) and their wait has not
	 * ended (dat_prol, the end of the request's OBDOBI, none or not before today).
	 */
	private static final String WAITING_FOR_LOANS_EXEMPLAR = "w.dat_vr is null and w.cis_reze between 1 and 50"
			+ " and (w.fk_ex = v.fk_ex or (w.fk_ex is null and w.record_id = v.record_id))"
			+ " and not exists (select 1 from ctenari c join def_ctenvyp r on r.fk_ctenkat = c.fk_ctenkat and r.fk_vypkat = e.fk_vypkat where c.fk_uziv = w.fk_uziv_cten and not coalesce(r.je_pujc, false))"
			+ " and (not exists (select 1 from vypuc_reze_pujcovny b where b.fk_vypuc = w.id_vypuc) or exists (select 1 from vypuc_reze_pujcovny b where b.fk_vypuc = w.id_vypuc and b.fk_pujc = e.fk_pujc))"
			+ " and (w.dat_prol is null or w.dat_prol::date >= current_date)";

	/**
	 * The exemplar of the given loan (returned, or held by an order or reservation) goes to the first reader waiting for it or
	 * its record (cis_reze 1-50) whose def_ctenvyp rule does not forbid lending it to him (je_pujc, as /rezervace counts only
	 * such exemplars for him), who named no desired buildings or the exemplar's (vypuc_reze_pujcovny) and whose wait has not ended as an unsent reservation
	 * waiting in the exemplar's department (fk_pujc); the readers behind him move up one place. Answers his loan id, or null.
	 */
	static String handExemplarToFirstWaiting(Connection connection, int loanId) throws SQLException {
		String waitingSql = "select w.id_vypuc from vypuc2 w join vypuc2 v on v.id_vypuc = ? join kat1_5 e on e.id_ex = v.fk_ex where " + WAITING_FOR_LOANS_EXEMPLAR
				+ " and v.fk_ex is not null and (v.dat_vr is not null or v.cis_reze in (52, 53, 54)) order by w.cis_reze, w.id_vypuc limit 1";
		try (PreparedStatement statement = connection.prepareStatement(waitingSql)) {
			statement.setInt(1, loanId);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				String waitingId = String.valueOf(rs.getInt(1));
				moveUpWaitingListBehind(connection, waitingId);
				execute(connection, "update vypuc2 set cis_reze = 53, fk_ex = x.fk_ex, fk_pujc = e.fk_pujc from vypuc2 x join kat1_5 e on e.id_ex = x.fk_ex where x.id_vypuc = ?::integer and vypuc2.id_vypuc = ?::integer",
						List.of(String.valueOf(loanId), waitingId));
				return waitingId;
			}
		}
	}

	/**
	 * The readers behind the given place on its record's waiting list (cis_reze 1-50) move up one place.
	 */
	static void moveUpWaitingListBehind(Connection connection, String loanId) throws SQLException {
		execute(connection, "update vypuc2 w set cis_reze = w.cis_reze - 1 from vypuc2 c where c.id_vypuc = ?::integer and c.dat_vr is null and c.cis_reze between 1 and 50"
				+ " and w.record_id = c.record_id and w.dat_vr is null and w.cis_reze between c.cis_reze + 1 and 50", List.of(loanId));
	}

	/**
	 * {@code <zpozdne><ID_CTEN/></zpozdne>}: the fine for the reader's loans kept after dat_prol
	 * (days late times the rule's fine per day) and the count of such loans.
	 */
	private String delayPenalty(Element request) throws SQLException {
		int readerId = intText(request, "ID_CTEN");
		java.time.Instant now = java.time.Instant.now();
		java.math.BigDecimal amount = java.math.BigDecimal.ZERO.setScale(2);
		int count = 0;
		try (Connection connection = connect()) {
			for (LentLoan loan : lentLoans(connection, "v.fk_uziv_cten = ?", readerId)) {
				long late = daysLate(loan.endDate(), now);
				if (late > 0) {
					count++;
					if (loan.finePerDay() != null) {
						amount = amount.add(loan.finePerDay().multiply(java.math.BigDecimal.valueOf(late)));
					}
				}
			}
		}
		return "<zpozdne>" + tag("CASTKA", amount.setScale(2).toPlainString()) + tag("POCET", String.valueOf(count)) + "</zpozdne>";
	}

	/**
	 * {@code <smaz_cten><ID_CTEN/><KONTROLA_DLUHU/><KONTROLA_VYPUJCEK/></smaz_cten>}: with the loan
	 * check, refuses readers with lent loans (error 3), reservations ready to pick up (4) or places
	 * on a waiting list (5); then deletes the reader's waiting loans, department links and reader row.
	 */
	private String deleteReader(Element request) throws SQLException {
		int readerId = intText(request, "ID_CTEN");
		try (Connection connection = connect()) {
			connection.setAutoCommit(false);
			try {
				if (flag(request, "KONTROLA_VYPUJCEK")) {
					checkNoLoans(connection, readerId, "cis_reze = 0", 3, "Čtenář má aktivní výpůjčky");
					checkNoLoans(connection, readerId, "cis_reze between 51 and 54", 4, "Čtenář má připravené rezervace");
					checkNoLoans(connection, readerId, "cis_reze between 1 and 50", 5, "Čtenář má rezervace v pořadníku");
				}
				execute(connection, "delete from vypuc2 where fk_uziv_cten = ? and cis_reze <> 0 and dat_vr is null", List.of(String.valueOf(readerId)));
				execute(connection, "delete from vaz_cten_pujc where fk_uziv_cten = ?", List.of(String.valueOf(readerId)));
				if (execute(connection, "delete from ctenari where fk_uziv = ?", List.of(String.valueOf(readerId))) == 0) {
					throw new RequestException(6, "Čtenář " + readerId + " neexistuje");
				}
				connection.commit();
			} catch (SQLException | RuntimeException e) {
				connection.rollback();
				throw e;
			}
		}
		return "<smaz_cten/>";
	}

	private static void checkNoLoans(Connection connection, int readerId, String condition, int errorNumber, String message) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select count(*) from vypuc2 where fk_uziv_cten = ? and dat_vr is null and " + condition)) {
			statement.setInt(1, readerId);
			try (ResultSet rs = statement.executeQuery()) {
				rs.next();
				if (rs.getInt(1) > 0) {
					throw new RequestException(errorNumber, message);
				}
			}
		}
	}

	// ------------------------------------------------------------------ database

	record Table(String name, Set<String> columns, List<String> primaryKey) {}

	/** Table and column names are checked against the database, so only known identifiers reach SQL. */
	static Table table(Connection connection, String table) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		String schema = connection.getSchema();
		Set<String> columns = new LinkedHashSet<>();
		try (ResultSet rs = metaData.getColumns(null, schema, table, null)) {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME"));
			}
		}
		if (columns.isEmpty()) {
			throw new RequestException(6, "Unknown table " + table);
		}
		List<String> primaryKey = new ArrayList<>();
		try (ResultSet rs = metaData.getPrimaryKeys(null, schema, table)) {
			while (rs.next()) {
				primaryKey.add(rs.getString("COLUMN_NAME"));
			}
		}
		return new Table(table, columns, primaryKey);
	}

	Connection connect() throws SQLException {
		Properties properties = new Properties();
		properties.setProperty("user", user);
		properties.setProperty("password", password);
		// text parameters are typed by the server from the column they go to (integers, dates, uuids)
		properties.setProperty("stringtype", "unspecified");
		properties.setProperty("options", "-c TimeZone=Europe/Prague");
		return DriverManager.getConnection(jdbcUrl, properties);
	}

	private static int sqlErrorNumber(SQLException e) {
		// SQLSTATE class 23 (constraint violation) is told apart from other database errors
		String state = e.getSQLState();
		return state != null && state.startsWith("23") ? 23 : 1;
	}

	// ------------------------------------------------------------------ xml

	/** The first column of the first row the query answers (a count, or the key an insert returns). */
	static int firstInt(Connection connection, String sql, Object... params) throws SQLException {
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

	static Element parse(String body) {
		if (body.isBlank()) {
			throw new RequestException(7, "Request has no XML body");
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(body)));
			return document.getDocumentElement();
		} catch (Exception e) {
			throw new RequestException(7, "Request body is not XML: " + e.getMessage());
		}
	}

	static List<Element> children(Element parent, String name) {
		List<Element> elements = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element element && element.getTagName().equalsIgnoreCase(name)) {
				elements.add(element);
			}
		}
		return elements;
	}

	static Element child(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.getFirst();
	}

	static String tag(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	static String error(int number, String message) {
		return "<error number=\"" + number + "\" message=\"" + escape(message) + "\"/>";
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String readBody(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> queryParams(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(name, value);
		}
		return params;
	}

	/** A request the stand-in refuses; answered as {@code <error number message/>}. */
	static final class RequestException extends RuntimeException {
		private final int number;

		RequestException(int number, String message) {
			super(message);
			this.number = number;
		}
	}
}
