/*
 * Stand-in for the GoPay payment gateway (its REST API v3 as the GoPay Java client
 * cz.gopay:gp-java-api-v3-apache-http-client speaks it; 127_gopay GopayTemplate calls it); it is not
 * the real gateway. One e-shop account (client id and secret) is given at its start.
 * POST {base}/oauth2/token (Basic client id:secret, form grant_type, scope) issues an access token
 * (the client sends the credentials form-url-encoded before base64);
 * POST {base}/payments/payment (Bearer token, a BasePayment as JSON) creates a payment in state CREATED
 * with the order's amount, currency, items and callback, and a gateway URL of its own;
 * GET {base}/payments/payment/{id} answers the payment and its state (an unknown id is the API error 404).
 * A payment stays unpaid until someone pays it at the gateway: POST /gw/{id}/pay (the customer's
 * payment at the gateway page; only a test's own call makes it) sets it PAID.
 * JSON through the client's own model classes and mapping (JAXB names). Plain JDK HTTP server, in memory.
 * Start: java gopay.standin.GopayStandIn PORT CLIENTID SECRET   (base http://localhost:PORT/api)
 */
package gopay.standin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import cz.gopay.api.v3.model.APIError;
import cz.gopay.api.v3.model.access.AccessToken;
import cz.gopay.api.v3.model.payment.BasePayment;
import cz.gopay.api.v3.model.payment.Payment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class GopayStandIn implements AutoCloseable {

	private static final String PAYMENT_PATH = "/api/payments/payment";

	private final HttpServer server;
	private final String clientId;
	private final String clientSecret;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<Long, Payment> payments = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(3000000001L);
	private final SecureRandom random = new SecureRandom();
	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.setAnnotationIntrospector(new JaxbAnnotationIntrospector(TypeFactory.defaultInstance()));

	private GopayStandIn(HttpServer server, String clientId, String clientSecret) {
		this.server = server;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public static GopayStandIn start(int port, String clientId, String clientSecret) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		GopayStandIn standIn = new GopayStandIn(server, clientId, clientSecret);
		server.createContext("/", standIn::handle);
		server.start();
		return standIn;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2]);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The API base URL, as the program's setting integ.gopay/apiUrl takes it. */
	public String apiUrl() {
		return "http://localhost:" + port() + "/api";
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (method.equals("POST") && path.equals("/api/oauth2/token")) {
				if (!isClient(exchange.getRequestHeaders().getFirst("Authorization"))) {
					error(exchange, 403, 202, "Wrong client id or secret");
					return;
				}
				String token = HexFormat.of().formatHex(random.generateSeed(16));
				tokens.add(token);
				answer(exchange, 200, new AccessToken("bearer", token, null, 1800));
			} else if (!path.startsWith("/api/")) {
				if (method.equals("POST") && path.matches("/gw/\\d+/pay")) {
					Payment payment = payments.get(Long.parseLong(path.split("/")[2]));
					if (payment == null) {
						error(exchange, 404, 404, "Payment not found");
						return;
					}
					payment.setState(Payment.SessionState.PAID);
					answer(exchange, 200, payment);
				} else {
					error(exchange, 404, 404, "Not found");
				}
			} else if (!isAuthorized(exchange)) {
				error(exchange, 403, 202, "Wrong access token");
			} else if (method.equals("POST") && path.equals(PAYMENT_PATH)) {
				BasePayment request = mapper.readValue(exchange.getRequestBody(), BasePayment.class);
				if (request.getAmount() == null || request.getAmount() <= 0 || request.getTarget() == null) {
					error(exchange, 409, 110, "Amount and target are required");
					return;
				}
				long id = nextId.getAndIncrement();
				Payment payment = new Payment();
				payment.setId(id);
				payment.setState(Payment.SessionState.CREATED);
				payment.setAmount(request.getAmount());
				payment.setCurrency(request.getCurrency());
				payment.setOrderNumber(request.getOrderNumber());
				payment.setTarget(request.getTarget());
				payment.setPayer(request.getPayer());
				payment.setLang(request.getLang());
				payment.setGwUrl("http://localhost:" + port() + "/gw/" + id);
				payments.put(id, payment);
				answer(exchange, 200, payment);
			} else if (method.equals("GET") && path.matches(PAYMENT_PATH + "/\\d+")) {
				Payment payment = payments.get(Long.parseLong(path.substring(PAYMENT_PATH.length() + 1)));
				if (payment == null) {
					error(exchange, 404, 404, "Payment not found");
					return;
				}
				answer(exchange, 200, payment);
			} else {
				error(exchange, 404, 404, "Not found");
			}
		}
	}

	/** Basic credentials: "client id:secret" form-url-encoded (as the GoPay client sends it), then base64. */
	private boolean isClient(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return false;
		}
		String credentials = URLDecoder.decode(new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		return credentials.equals(clientId + ":" + clientSecret);
	}

	private boolean isAuthorized(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		return authorization != null && authorization.startsWith("Bearer ") && tokens.contains(authorization.substring("Bearer ".length()));
	}

	private void error(HttpExchange exchange, int status, int errorCode, String message) throws IOException {
		answer(exchange, status, APIError.create().addError("G", errorCode, message, null));
	}

	private void answer(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = mapper.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
