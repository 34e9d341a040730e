/*
 * Stand-in for the UNOB library API (Univerzita obrany, outside system, not rebuilt; 086_unob UnobClient
 * calls it with Feign). One API account (user and password, HTTP Basic) and the API key (query
 * parameter "key") are given at its start; the persons it answers are the ones the caller sets with
 * users (each a map of the API's JSON fields: uco, jmeno, prijmeni, titulPred, emailUO, kategorie...).
 * GET {base}/KnihovnaAPI/Osoba?dotazId=...&key=... answers {"result": [persons]}; a wrong account or
 * key answers 401, a missing dotazId 400. Plain JDK HTTP server, in memory.
 * Start: java unob.standin.UnobStandIn PORT USER PASSWORD KEY   (base http://localhost:PORT)
 */
package unob.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UnobStandIn implements AutoCloseable {

    private final HttpServer server;
    private final String authorization;
    private final String key;
    private final ObjectMapper mapper = new ObjectMapper();
    private volatile List<Map<String, Object>> users = List.of();

    private UnobStandIn(HttpServer server, String user, String password, String key) {
        this.server = server;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.key = key;
    }

    public static UnobStandIn start(int port, String user, String password, String key) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        UnobStandIn standIn = new UnobStandIn(server, user, password, key);
        server.createContext("/KnihovnaAPI/Osoba", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sets the persons the API answers from now on. */
    public void users(List<Map<String, Object>> users) {
        this.users = List.copyOf(users);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")) || !key.equals(query.get("key"))) {
                send(exchange, 401, Map.of("message", "Unauthorized"));
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, Map.of("message", "Method not allowed"));
                return;
            }
            if (query.get("dotazId") == null || query.get("dotazId").isBlank()) {
                send(exchange, 400, Map.of("message", "Missing dotazId"));
                return;
            }
            send(exchange, 200, Map.of("result", users));
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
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
        UnobStandIn standIn = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("UNOB stand-in on " + standIn.port());
    }
}
