/*
 * Stand-in for the Edookit school system API (outside system, not rebuilt); 068_edookit EdookitClient
 * calls it with Feign. One API account (user and password, HTTP Basic) is given at its start; the
 * students and employees it serves are the ones a caller sets, each a map of Edookit's JSON fields
 * (PersonId, Firstname, Lastname, ClassName, DateOfBirth, PermanentStayAddress...).
 * GET {base}/api/student-data/v1/list answers {"Students": [...]},
 * GET {base}/api/employee-data/v1/list answers {"Employees": [...]}. A wrong account answers 401.
 * Plain JDK HTTP server, in memory.
 * Start: java edookit.standin.EdookitStandIn PORT USER PASSWORD   (base http://localhost:PORT)
 */
package edookit.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class EdookitStandIn implements AutoCloseable {

    private final HttpServer server;
    private final String authorization;
    private final ObjectMapper mapper = new ObjectMapper();
    private volatile List<Map<String, Object>> students = List.of();
    private volatile List<Map<String, Object>> employees = List.of();

    private EdookitStandIn(HttpServer server, String user, String password) {
        this.server = server;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static EdookitStandIn start(int port, String user, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        EdookitStandIn standIn = new EdookitStandIn(server, user, password);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The students the API serves from now on. */
    public void setStudents(List<Map<String, Object>> students) {
        this.students = List.copyOf(students);
    }

    /** The employees (teachers) the API serves from now on. */
    public void setEmployees(List<Map<String, Object>> employees) {
        this.employees = List.copyOf(employees);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, Map.of("message", "Unauthorized"));
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, Map.of("message", "Method not allowed"));
                return;
            }
            switch (exchange.getRequestURI().getPath()) {
                case "/api/student-data/v1/list" -> send(exchange, 200, Map.of("Students", students));
                case "/api/employee-data/v1/list" -> send(exchange, 200, Map.of("Employees", employees));
                default -> send(exchange, 404, Map.of("message", "Not found"));
            }
        }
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

    /** Serves the students and employees of the JSON files STUDENTS and EMPLOYEES (arrays of Edookit's fields), if given. */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws IOException {
        EdookitStandIn standIn = start(Integer.parseInt(args[0]), args[1], args[2]);
        if (args.length > 3) {
            standIn.setStudents(standIn.mapper.readValue(new File(args[3]), List.class));
        }
        if (args.length > 4) {
            standIn.setEmployees(standIn.mapper.readValue(new File(args[4]), List.class));
        }
        System.out.println("Edookit stand-in on " + standIn.port());
    }
}
