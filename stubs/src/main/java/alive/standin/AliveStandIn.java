/*
 * Stand-in for the ALIVE card verification service (ISIC/ITIC cards; 062_alive AliveClient calls it
 * with Feign); it is not the real service. One API account (user and password, HTTP Basic) and the
 * library's discount id are given at its start; the cards it knows are the ones a caller registers
 * with addCard (number, holder's name, card type).
 * POST {base}/verifications {discountId, cardNumber, cardholderName} answers a verification:
 * SUCCESSFUL with the card's type, or FAILED with its reason (CARD_NOT_FOUND for an unknown number,
 * NAME_MISMATCH for another holder's name, NOT_ELIGIBLE for another discount id);
 * POST {base}/receipts {discountId, verificationId, issuedOn, amountPaid} records a payment of a
 * verified card. A wrong account answers 401. Plain JDK HTTP server, in memory.
 * Start: java alive.standin.AliveStandIn PORT USER PASSWORD DISCOUNTID   (base http://localhost:PORT)
 */
package alive.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AliveStandIn implements AutoCloseable {

    private record Card(String number, String holderName, String type) {}

    private final HttpServer server;
    private final String authorization;
    private final int discountId;
    private final Map<String, Card> cards = new ConcurrentHashMap<>();
    private final Map<Integer, String> verifiedCards = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, Object>> receipts = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ObjectMapper mapper = new ObjectMapper();

    private AliveStandIn(HttpServer server, String user, String password, int discountId) {
        this.server = server;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.discountId = discountId;
    }

    public static AliveStandIn start(int port, String user, String password, int discountId) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        AliveStandIn standIn = new AliveStandIn(server, user, password, discountId);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Registers a card the service knows; type is one of ISIC, ISIC_SCHOLAR, ITIC, IYTC, ALIVE. */
    public void addCard(String number, String holderName, String type) {
        cards.put(number, new Card(number, holderName, type));
    }

    /** The receipts recorded so far, by id. */
    public Map<Integer, Map<String, Object>> receipts() {
        return Map.copyOf(receipts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, Map.of("message", "Unauthorized"));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, Map.of("message", "Method not allowed"));
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> body = mapper.readValue(exchange.getRequestBody(), Map.class);
            switch (exchange.getRequestURI().getPath()) {
                case "/verifications" -> send(exchange, 200, verify(body));
                case "/receipts" -> receipt(exchange, body);
                default -> send(exchange, 404, Map.of("message", "Not found"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, Map.of("message", String.valueOf(e.getMessage())));
        }
    }

    private Map<String, Object> verify(Map<String, Object> body) {
        String number = (String) body.get("cardNumber");
        String holderName = (String) body.get("cardholderName");
        Integer requestedDiscount = (Integer) body.get("discountId");
        Card card = number == null ? null : cards.get(number);
        String reason = card == null ? "CARD_NOT_FOUND"
                : !card.holderName().equalsIgnoreCase(String.valueOf(holderName).trim()) ? "NAME_MISMATCH"
                : requestedDiscount == null || requestedDiscount != discountId ? "NOT_ELIGIBLE"
                : null;
        int id = nextId.getAndIncrement();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", id);
        answer.put("createdOn", Instant.now().toString());
        answer.put("cardNumber", number);
        answer.put("cardholderName", holderName);
        answer.put("discountId", requestedDiscount);
        answer.put("mode", "ONLINE");
        answer.put("result", reason == null ? "SUCCESSFUL" : "FAILED");
        answer.put("cardType", card == null ? null : card.type());
        answer.put("reason", reason);
        if (reason == null) {
            verifiedCards.put(id, number);
        }
        return answer;
    }

    private void receipt(HttpExchange exchange, Map<String, Object> body) throws IOException {
        Object verificationId = body.get("verificationId");
        if (!(verificationId instanceof Integer verification) || !verifiedCards.containsKey(verification)) {
            send(exchange, 400, Map.of("message", "Unknown verification " + verificationId));
            return;
        }
        int id = nextId.getAndIncrement();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", id);
        answer.put("discountId", body.get("discountId"));
        answer.put("verificationId", verification);
        answer.put("issuedOn", body.get("issuedOn"));
        answer.put("createdOn", Instant.now().toString());
        answer.put("amountPaid", body.get("amountPaid"));
        receipts.put(id, answer);
        send(exchange, 200, answer);
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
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

    public static void main(String[] args) throws IOException {
        AliveStandIn standIn = start(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]));
        for (int i = 4; i + 2 < args.length; i += 3) {
            standIn.addCard(args[i], args[i + 1], args[i + 2]);
        }
        System.out.println("ALIVE stand-in on " + standIn.port());
    }
}
