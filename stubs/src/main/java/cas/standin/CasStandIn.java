/*
 * Stand-in for a CAS server (the outside single sign-on server of the CAS sign-in: SecurityConfig's
 * casAuthenticationFilter with 013_cas CasSsoConsumer and CasAuthenticator, CAS 2.0 protocol as the
 * Apereo client's Cas20ServiceTicketValidator speaks it); it is not the real server.
 * Accounts (user name and password) are given at its start. GET /cas/login?service=URL answers a
 * login form; POST /cas/login (username, password, service) with a right password redirects to the
 * service with a new service ticket; GET /cas/serviceValidate?ticket=&service= validates a ticket
 * once, for the service it was issued to, and answers the CAS 2.0 XML (cas:authenticationSuccess with
 * cas:user, or cas:authenticationFailure); GET /cas/logout ends nothing (no single sign-on session is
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
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		switch (exchange.getRequestURI().getPath()) {
			case "/cas/login" -> login(exchange, params);
			case "/cas/serviceValidate", "/cas/p3/serviceValidate" -> serviceValidate(exchange, params);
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
