/*
 * Stand-in for the SOL school system's SOAP export of persons (outside system, not rebuilt), as
 * 079_sol DynamicDepartmentedSolClient calls it.
 * POST / with a SOAP 1.2 envelope whose body holds ExportSeznamOsobXsd (namespace http://tempuri.org/)
 * with username and password answers ExportSeznamOsobXsdResponse/ExportSeznamOsobXsdResult: one XML
 * text (a NewDataSet with an inline xs:schema and one Table element per person, its columns as
 * elements, e.g. OSOBA_ID, JMENO, PRIJMENI, OSOBA_TYP, TRIDA, EMAIL, DATUM_NAROZENI dd.MM.yyyy); a wrong
 * login answers a SOAP fault (HTTP 500). The persons are given at the start and can be replaced.
 * Plain JDK HTTP server. Start: java sol.standin.SolStandIn PORT USERNAME PASSWORD COLUMN=value,COLUMN=value ...
 */
package sol.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SolStandIn implements AutoCloseable {

	private static final Pattern USERNAME = Pattern.compile("<(?:\\w+:)?username>([^<]*)</");
	private static final Pattern PASSWORD = Pattern.compile("<(?:\\w+:)?password>([^<]*)</");

	private final HttpServer server;
	private final String username;
	private final String password;
	/** The exported persons, each its columns in order (column name to value). */
	private volatile List<Map<String, String>> persons;

	private SolStandIn(HttpServer server, String username, String password, List<Map<String, String>> persons) {
		this.server = server;
		this.username = username;
		this.password = password;
		this.persons = List.copyOf(persons);
	}

	public static void main(String[] args) throws IOException {
		List<Map<String, String>> persons = Arrays.stream(args, 3, args.length).map(SolStandIn::parse).toList();
		SolStandIn standIn = start(Integer.parseInt(args[0]), args[1], args[2], persons);
		System.out.println("SOL stand-in on port " + standIn.port());
	}

	/** Starts the server on the port (0 = a free one) with the login it accepts and the persons it exports. */
	public static SolStandIn start(int port, String username, String password, List<Map<String, String>> persons) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		SolStandIn standIn = new SolStandIn(server, username, password, persons);
		server.createContext("/", exchange -> {
			try (exchange) {
				standIn.export(exchange);
			}
		});
		server.start();
		return standIn;
	}

	/** Replaces the exported persons. */
	public void persons(List<Map<String, String>> persons) {
		this.persons = List.copyOf(persons);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void export(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!"POST".equals(exchange.getRequestMethod()) || !request.contains("ExportSeznamOsobXsd")) {
			answer(exchange, 400, fault("soap:Sender", "Unknown operation"));
			return;
		}
		if (!username.equals(value(USERNAME, request)) || !password.equals(value(PASSWORD, request))) {
			answer(exchange, 500, fault("soap:Sender", "Invalid username or password"));
			return;
		}
		StringBuilder dataSet = new StringBuilder("<NewDataSet><xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"NewDataSet\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Table\"/>"
				+ "</xs:choice></xs:complexType></xs:element></xs:schema>");
		for (Map<String, String> person : persons) {
			dataSet.append("<Table>");
			person.forEach((column, value) -> dataSet.append('<').append(column).append('>').append(escape(value)).append("</").append(column).append('>'));
			dataSet.append("</Table>");
		}
		dataSet.append("</NewDataSet>");
		answer(exchange, 200, envelope("<ExportSeznamOsobXsdResponse xmlns=\"http://tempuri.org/\"><ExportSeznamOsobXsdResult>"
				+ escape(dataSet.toString()) + "</ExportSeznamOsobXsdResult></ExportSeznamOsobXsdResponse>"));
	}

	private static String value(Pattern pattern, String request) {
		Matcher matcher = pattern.matcher(request);
		// the element's text as sent is XML-escaped: compare its unescaped value
		return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : null;
	}

	private static String fault(String code, String reason) {
		return envelope("<soap:Fault><soap:Code><soap:Value>" + code + "</soap:Value></soap:Code>"
				+ "<soap:Reason><soap:Text xml:lang=\"en\">" + escape(reason) + "</soap:Text></soap:Reason></soap:Fault>");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parse(String arg) {
		Map<String, String> person = new LinkedHashMap<>();
		for (String pair : arg.split(",")) {
			String[] columnAndValue = pair.split("=", 2);
			person.put(columnAndValue[0], columnAndValue.length > 1 ? columnAndValue[1] : "");
		}
		return person;
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
