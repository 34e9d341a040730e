/*
 * Stand-in for the OAuth2 / OpenID Connect sign-in services of Google and Facebook (outside systems, not
 * rebuilt): the authorization and token endpoints that 029_authorizationcode's sign-in calls at the
 * addresses of Spring's CommonOAuth2Provider (Google: /o/oauth2/v2/auth and /oauth2/v4/token, Facebook:
 * /v2.8/dialog/oauth and /v2.8/oauth/access_token); it is not the real service.
 * One instance is one provider with one client (id, secret) and the accounts (user name, password,
 * e-mail, name) it is given. GET {authorizationPath}?response_type=code&client_id=&redirect_uri=&state=
 * answers a login form; POST there (the same parameters, username, password) with a right password
 * redirects to redirect_uri with a new one-use code and the state. POST {tokenPath} (grant_type
 * authorization_code, code, redirect_uri, client_id, client_secret) answers the token response with an
 * id token (RS256, signed with the instance's own key: iss, aud, sub, email, name, nonce, exp) for a code
 * issued to that client and redirect URI, else invalid_client (401) or invalid_grant (400).
 * Plain JDK HTTP server (the caller's, e.g. an HttpsServer), Nimbus JOSE for the id token.
 */
package oauth2.standin;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OAuth2ProviderStandIn {

	public record Account(String password, String email, String name) {}

	/** An issued, not yet exchanged code. */
	private record Grant(String redirectUri, String username, String nonce, String scope) {}

	private final String issuer;
	private final String authorizationPath;
	private final String tokenPath;
	private final String clientId;
	private final String clientSecret;
	private final Map<String, Account> accounts;
	private final Map<String, Grant> codes = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final KeyPair key;

	public OAuth2ProviderStandIn(String issuer, String authorizationPath, String tokenPath, String clientId, String clientSecret, Map<String, Account> accounts) throws NoSuchAlgorithmException {
		this.issuer = issuer;
		this.authorizationPath = authorizationPath;
		this.tokenPath = tokenPath;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.accounts = Map.copyOf(accounts);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		this.key = generator.generateKeyPair();
	}

	/** Serves the providers' endpoints on the server and starts it. */
	public static void start(HttpServer server, OAuth2ProviderStandIn... providers) {
		for (OAuth2ProviderStandIn provider : providers) {
			server.createContext(provider.authorizationPath, exchange -> {
				try (exchange) {
					provider.authorize(exchange, params(exchange));
				}
			});
			server.createContext(provider.tokenPath, exchange -> {
				try (exchange) {
					provider.token(exchange, params(exchange));
				}
			});
		}
		server.start();
	}

	private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
		String redirectUri = params.get("redirect_uri");
		if (!clientId.equals(params.get("client_id")) || !"code".equals(params.get("response_type")) || redirectUri == null) {
			answer(exchange, 400, "text/plain", "invalid_request: unknown client or no redirect_uri");
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 200, "text/html", form(params, ""));
			return;
		}
		String username = params.getOrDefault("username", "");
		Account account = accounts.get(username);
		if (account == null || !account.password().equals(params.get("password"))) {
			answer(exchange, 401, "text/html", form(params, "<p>Wrong user name or password.</p>"));
			return;
		}
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		String code = HexFormat.of().formatHex(bytes);
		codes.put(code, new Grant(redirectUri, username, params.get("nonce"), params.getOrDefault("scope", "")));
		String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code;
		if (params.get("state") != null) {
			location += "&state=" + URLEncoder.encode(params.get("state"), StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
	}

	private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod()) || !"authorization_code".equals(params.get("grant_type"))) {
			answer(exchange, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
			return;
		}
		if (!clientId.equals(params.get("client_id")) || !clientSecret.equals(params.get("client_secret"))) {
			answer(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
			return;
		}
		Grant grant = codes.remove(params.getOrDefault("code", ""));
		if (grant == null || !grant.redirectUri().equals(params.get("redirect_uri"))) {
			answer(exchange, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"Bad code or redirect_uri.\"}");
			return;
		}
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		String body = "{\"access_token\":\"" + HexFormat.of().formatHex(bytes) + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"scope\":\"" + grant.scope() + "\"";
		if (grant.scope().contains("openid")) {
			body += ",\"id_token\":\"" + idToken(grant) + "\"";
		}
		answer(exchange, 200, "application/json", body + "}");
	}

	private String idToken(Grant grant) {
		Account account = accounts.get(grant.username());
		Instant now = Instant.now();
		JWTClaimsSet claims = new JWTClaimsSet.Builder()
				.issuer(issuer)
				.audience(clientId)
				.subject(grant.username())
				.claim("email", account.email())
				.claim("email_verified", true)
				.claim("name", account.name())
				.claim("nonce", grant.nonce())
				.issueTime(Date.from(now))
				.expirationTime(Date.from(now.plusSeconds(3600)))
				.build();
		SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), claims);
		try {
			jwt.sign(new RSASSASigner(key.getPrivate()));
		} catch (JOSEException e) {
			throw new IllegalStateException(e);
		}
		return jwt.serialize();
	}

	private String form(Map<String, String> params, String message) {
		StringBuilder hidden = new StringBuilder();
		for (String name : new String[] {"response_type", "client_id", "redirect_uri", "scope", "state", "nonce"}) {
			if (params.get(name) != null) {
				hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(params.get(name))).append("\">");
			}
		}
		return "<html><body>" + message + "<form method=\"post\" action=\"" + authorizationPath + "\">" + hidden
				+ "<input name=\"username\"><input type=\"password\" name=\"password\"><button>Sign in</button></form></body></html>";
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		return params;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
