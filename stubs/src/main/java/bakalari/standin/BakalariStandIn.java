/*
 * Stand-in for the Bakalari school system's API (outside system, not rebuilt); 063_bakalari
 * DynamicDepartmentedBakalariClient calls it with Feign. One API account (user and password, HTTP
 * Basic) is given at its start; the pupils and staff it serves are the ones a caller gives with
 * setStudents and setStaff, each a map of Bakalari's JSON fields (ID, FirstName, LastName, Title,
 * Deleted, Email, PhoneMobile, ClassName, AddressStreet, AddressNumber, AddressCity, AddressZIP).
 * GET {base}/if/2/common/students answers {"Students": [...]}, GET {base}/if/2/common/staff
 * answers {"Staff": [...]}. A wrong account answers 401. Plain JDK HTTP server, in memory.
 * Start: BakalariStandIn.start(PORT, USER, PASSWORD)   (base http://localhost:PORT)
 */
package bakalari.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class BakalariStandIn implements AutoCloseable {

    private final HttpServer server;
    private final String authorization;
    private final ObjectMapper mapper = new ObjectMapper();
    private volatile List<Map<String, Object>> students = List.of();
    private volatile List<Map<String, Object>> staff = List.of();

    private BakalariStandIn(HttpServer server, String user, String password) {
        this.server = server;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static BakalariStandIn start(int port, String user, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        BakalariStandIn standIn = new BakalariStandIn(server, user, password);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The pupils served from now on. */
    public void setStudents(List<Map<String, Object>> students) {
        this.students = List.copyOf(students);
    }

    /** The staff (teachers) served from now on. */
    public void setStaff(List<Map<String, Object>> staff) {
        this.staff = List.copyOf(staff);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, Map.of("Message", "Unauthorized"));
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, Map.of("Message", "Method not allowed"));
                return;
            }
            switch (exchange.getRequestURI().getPath()) {
                case "/if/2/common/students" -> send(exchange, 200, Map.of("Students", students));
                case "/if/2/common/staff" -> send(exchange, 200, Map.of("Staff", staff));
                default -> send(exchange, 404, Map.of("Message", "Not found"));
            }
        }
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
