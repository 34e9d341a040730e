/*
 * Stand-in for the E-ZAK identity provider (the outside single sign-on of suppliers: 017_ezak
 * EzakAuthConfig's filter with 016_ezak EzakSsoConsumer and 019_ezak EzakAuthenticator); it is not the
 * real server. Accounts (user name, password and the identity of the supplier's representer and his
 * company) are given at its start.
 * GET /idp?clienturl=URL answers a login form; POST /idp (username, password, clienturl) with a right
 * password sends the browser back to the portal's return address (registered with E-ZAK: given at the
 * start or set later) with a new one-use token and the clienturl; POST /idp/soap with a SOAP envelope whose
 * body holds <token> answers the identity of the token's account (SOAP ResponseStructure of namespace
 * http://tempuri.org/: status, identity with company, user and permissions), or status ERROR with a
 * message for an unknown token.
 * Plain JDK HTTP server. Start: java ezak.standin.EzakStandIn PORT RETURNURL
 * user=password:firstname:surname:email:phone:companyName:ico:address:country ...
 */
package ezak.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EzakStandIn implements AutoCloseable {

	/** A supplier's representer who logs in, with his company. */
	public record Account(String username, String password, String firstname, String surname, String email, String phone,
						  String companyName, String ico, String address, String country) {

		static Account parse(String arg) {
			String[] pair = arg.split("=", 2);
			String[] v = pair[1].split(":", -1);
			return new Account(pair[0], v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
		}
	}

	private static final Pattern TOKEN = Pattern.compile("<token>([^<]*)</token>");

	private final HttpServer server;
	private volatile String returnUrl;
	private final Map<String, Account> accounts = new HashMap<>();
	/** Issued and not yet exchanged tokens: token to user name. */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	private EzakStandIn(HttpServer server, String returnUrl, List<Account> accounts) {
		this.server = server;
		this.returnUrl = returnUrl;
		accounts.forEach(account -> this.accounts.put(account.username(), account));
	}

	public static void main(String[] args) throws IOException {
		EzakStandIn standIn = start(Integer.parseInt(args[0]), args[1], java.util.Arrays.stream(args, 2, args.length).map(Account::parse).toList());
		System.out.println("E-ZAK stand-in on port " + standIn.port());
	}

	/** Starts the server on the port (0 = a free one); returnUrl is the portal's address that takes the token. */
	public static EzakStandIn start(int port, String returnUrl, List<Account> accounts) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		EzakStandIn standIn = new EzakStandIn(server, returnUrl, accounts);
		server.createContext("/idp", exchange -> {
			try (exchange) {
				standIn.handle(exchange);
			}
		});
		server.start();
		return standIn;
	}

	/** The portal's address that takes the token (e.g. http://localhost:8080/login/ezak/login). */
	public void returnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = "POST".equals(exchange.getRequestMethod()) ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
		switch (exchange.getRequestURI().getPath()) {
			case "/idp", "/idp/" -> {
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				params.putAll(parse(body));
				login(exchange, params);
			}
			case "/idp/soap" -> identity(exchange, body);
			default -> answer(exchange, 404, "text/plain", "Not found");
		}
	}

	private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
		String clientUrl = params.get("clienturl");
		if (clientUrl == null || clientUrl.isBlank()) {
			answer(exchange, 400, "text/plain", "Missing clienturl");
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 200, "text/html", form(clientUrl, ""));
			return;
		}
		Account account = accounts.get(params.getOrDefault("username", ""));
		if (account == null || !account.password().equals(params.get("password"))) {
			answer(exchange, 401, "text/html", form(clientUrl, "<p>Invalid credentials.</p>"));
			return;
		}
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		String token = HexFormat.of().formatHex(bytes);
		tokens.put(token, account.username());
		redirect(exchange, returnUrl + "?token=" + token + "&clienturl=" + URLEncoder.encode(clientUrl, StandardCharsets.UTF_8));
	}

	private void identity(HttpExchange exchange, String request) throws IOException {
		Matcher token = TOKEN.matcher(request);
		String username = token.find() ? tokens.remove(token.group(1).trim()) : null;
		String structure;
		if (username == null) {
			structure = "<status>ERROR</status><message>Unknown or used token</message>";
		} else {
			Account a = accounts.get(username);
			structure = "<status>OK</status><identity>"
					+ "<company><id>" + escape(a.ico()) + "</id><name>" + escape(a.companyName()) + "</name><ico>" + escape(a.ico()) + "</ico>"
					+ "<address>" + escape(a.address()) + "</address><country>" + escape(a.country()) + "</country><role>CONTRACTOR</role></company>"
					+ "<user><id>" + escape(a.username()) + "</id><firstname>" + escape(a.firstname()) + "</firstname><surname>" + escape(a.surname()) + "</surname>"
					+ "<email>" + escape(a.email()) + "</email><phone>" + escape(a.phone()) + "</phone><fax></fax></user>"
					+ "<permissions><permission>supplier</permission></permissions></identity>";
		}
		answer(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<ResponseStructure xmlns=\"http://tempuri.org/\">" + structure + "</ResponseStructure>"
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>");
	}

	private static String form(String clientUrl, String message) {
		return "<html><body>" + message + "<form method=\"post\" action=\"/idp\">"
				+ "<input type=\"hidden\" name=\"clienturl\" value=\"" + escape(clientUrl) + "\">"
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
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
