/*
 * Stand-in for a CAS server (the outside single sign-on server of the CAS sign-in: SecurityConfig's
 * casAuthenticationFilter with 013_cas CasSsoConsumer and CasAuthenticator, CAS 2.0 protocol as the
 * Apereo client's Cas20ServiceTicketValidator speaks it, SAML 1.1 as 013's Saml11TicketValidator does);
 * it is not the real server.
 * Accounts (user name and password) are given at its start. GET /cas/login?service=URL answers a
 * login form; POST /cas/login (username, password, service) with a right password redirects to the
 * service with a new service ticket; GET /cas/serviceValidate?ticket=&service= validates a ticket
 * once, for the service it was issued to, and answers the CAS 2.0 XML (cas:authenticationSuccess with
 * cas:user, or cas:authenticationFailure); POST /cas/samlValidate?TARGET=service with the ticket as
 * AssertionArtifact of a SOAP samlp:Request does the same by SAML 1.1 (StatusCode Success with an
 * assertion of NameIdentifier user, or RequestDenied); GET /cas/logout ends nothing (no single sign-on session is
 * kept) and redirects to its service parameter if given.
 * Plain JDK HTTP server. Start: java cas.standin.CasStandIn PORT user=password ...
 */
package cas.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CasStandIn implements AutoCloseable {

	private final HttpServer server;
	private final Map<String, String> passwords;
	/** Issued and not yet validated service tickets: ticket to {service, user}. */
	private final Map<String, String[]> tickets = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	private CasStandIn(HttpServer server, Map<String, String> passwords) {
		this.server = server;
		this.passwords = passwords;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> accounts = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			accounts.put(pair[0], pair[1]);
		}
		CasStandIn standIn = start(Integer.parseInt(args[0]), accounts);
		System.out.println("CAS stand-in on port " + standIn.port());
	}

	/** Starts the server on the port (0 = a free one) with the accounts (user name to password). */
	public static CasStandIn start(int port, Map<String, String> accounts) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		CasStandIn standIn = new CasStandIn(server, Map.copyOf(accounts));
		server.createContext("/cas/", exchange -> {
			try (exchange) {
				standIn.handle(exchange);
			}
		});
		server.start();
		return standIn;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		String body = "POST".equals(exchange.getRequestMethod()) ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
		if (!body.startsWith("<")) {
			params.putAll(parse(body));
		}
		switch (exchange.getRequestURI().getPath()) {
			case "/cas/login" -> login(exchange, params);
			case "/cas/serviceValidate", "/cas/p3/serviceValidate" -> serviceValidate(exchange, params);
			case "/cas/samlValidate" -> samlValidate(exchange, params.getOrDefault("TARGET", ""), body);
			case "/cas/logout" -> {
				if (params.containsKey("service")) {
					redirect(exchange, params.get("service"));
				} else {
					answer(exchange, 200, "text/plain", "Logged out");
				}
			}
			default -> answer(exchange, 404, "text/plain", "Not found");
		}
	}

	private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
		String service = params.get("service");
		if (service == null || service.isBlank()) {
			answer(exchange, 400, "text/plain", "Missing service");
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 200, "text/html", form(service, ""));
			return;
		}
		String username = params.getOrDefault("username", "");
		String password = passwords.get(username);
		if (password == null || !password.equals(params.get("password"))) {
			answer(exchange, 401, "text/html", form(service, "<p>Invalid credentials.</p>"));
			return;
		}
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		String ticket = "ST-" + HexFormat.of().formatHex(bytes);
		tickets.put(ticket, new String[] {service, username});
		redirect(exchange, service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
	}

	private void serviceValidate(HttpExchange exchange, Map<String, String> params) throws IOException {
		String ticket = params.getOrDefault("ticket", "");
		String service = params.getOrDefault("service", "");
		String[] issued = tickets.remove(ticket);
		String body;
		if (issued == null) {
			body = failure("INVALID_TICKET", "Ticket " + ticket + " not recognized");
		} else if (!issued[0].equals(service)) {
			body = failure("INVALID_SERVICE", "Ticket " + ticket + " was not issued for service " + service);
		} else {
			body = "<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">\n"
					+ "  <cas:authenticationSuccess>\n    <cas:user>" + escape(issued[1]) + "</cas:user>\n  </cas:authenticationSuccess>\n"
					+ "</cas:serviceResponse>\n";
		}
		answer(exchange, 200, "application/xml", body);
	}

	private void samlValidate(HttpExchange exchange, String service, String request) throws IOException {
		Matcher artifact = Pattern.compile("AssertionArtifact>([^<]*)</").matcher(request);
		String ticket = artifact.find() ? artifact.group(1).trim() : "";
		String[] issued = tickets.remove(ticket);
		String status = "<saml1p:StatusCode Value=\"saml1p:RequestDenied\"/><saml1p:StatusMessage>"
				+ escape("Ticket " + ticket + (issued == null ? " not recognized" : " was not issued for service " + service)) + "</saml1p:StatusMessage>";
		String assertion = "";
		if (issued != null && issued[0].equals(service)) {
			Instant now = Instant.now();
			status = "<saml1p:StatusCode Value=\"saml1p:Success\"/>";
			assertion = "<saml1:Assertion xmlns:saml1=\"urn:oasis:names:tc:SAML:1.0:assertion\" MajorVersion=\"1\" MinorVersion=\"1\" IssueInstant=\"" + now + "\">"
					+ "<saml1:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + now.plusSeconds(30) + "\"/>"
					+ "<saml1:AuthenticationStatement AuthenticationMethod=\"urn:oasis:names:tc:SAML:1.0:am:password\" AuthenticationInstant=\"" + now + "\">"
					+ "<saml1:Subject><saml1:NameIdentifier>" + escape(issued[1]) + "</saml1:NameIdentifier></saml1:Subject></saml1:AuthenticationStatement></saml1:Assertion>";
		}
		answer(exchange, 200, "text/xml", "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<saml1p:Response xmlns:saml1p=\"urn:oasis:names:tc:SAML:1.0:protocol\" MajorVersion=\"1\" MinorVersion=\"1\"><saml1p:Status>" + status + "</saml1p:Status>"
				+ assertion + "</saml1p:Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
	}

	private static String failure(String code, String message) {
		return "<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">\n"
				+ "  <cas:authenticationFailure code=\"" + code + "\">" + escape(message) + "</cas:authenticationFailure>\n"
				+ "</cas:serviceResponse>\n";
	}

	private static String form(String service, String message) {
		return "<html><body>" + message + "<form method=\"post\" action=\"login\">"
				+ "<input type=\"hidden\" name=\"service\" value=\"" + escape(service) + "\">"
				+ "<input name=\"username\"><input type=\"password\" name=\"password\"><button>Login</button>"
				+ "</form></body></html>";
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
	}

	private static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(name, value);
		}
		return params;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
