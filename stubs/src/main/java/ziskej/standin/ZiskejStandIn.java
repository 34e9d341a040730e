/*
 * Stand-in for the ZÍSKEJ interlibrary-loan server (088_ziskej ZiskejClient calls it with Feign);
 * it is not the real service. The API password given at its start is the HMAC-SHA256 key of the
 * bearer JWTs the program signs itself; a request whose token does not verify, or whose "app"
 * claim is not the library in the path, answers 401.
 * POST {base}/apiaks/v1/libraries/{sigla}/tickets {ticket_type, ticket_doc_data_source, doc_id,
 * doc_alt_ids, reader_note, date_requested} keeps a new ticket (status "created", open) and answers
 * {ticket_id}; GET .../tickets answers {tickets: [ids]}; GET .../tickets?expand=detail&is_open=B
 * answers {tickets: [ticket]} of the open (or all) tickets; GET .../tickets/{id} one ticket (404 for
 * another library's or an unknown one); PUT .../tickets/{id}/reader {reader_lid, eppn, reader_aks_id,
 * ...} sets the ticket's reader; GET .../tickets/{id}/cancel answers {cancel_status} ("can_cancel"
 * while the ticket is open, else "cannot"), POST .../tickets/{id}/cancel {cancel_action: "cancel"}
 * closes it as "cancelled"; GET .../tickets/{id}/dk/order answers the ticket's
 * auto-suggested lending libraries {is_loading_finished: true, dk_list} (none unless the test gave
 * some). A test adds tickets of readers with addTicket (e.g. reader_lid, bibliographic_reference,
 * doc_id null). As a lending library (DK) the library has the subtickets of other libraries'
 * tickets that a test adds with addDkSubticket: GET .../roles/dk/subtickets?expand=detail&is_open=B
 * answers {subtickets: [subticket]}, GET .../roles/dk/subtickets/{id} one. The subticket of a ticket of
 * ours served by a lending library (sigla_dk), added with addZkSubticket, is read the same way under
 * .../roles/zk/subtickets. PUT .../callbacks/{callback_id} {url, http} keeps the callback per library
 * (callbacks(sigla)). Plain JDK HTTP server, in memory.
 * Start: java ziskej.standin.ZiskejStandIn PORT APIPASSWORD   (base http://localhost:PORT)
 */
package ziskej.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ZiskejStandIn implements AutoCloseable {

    private static final Pattern TICKETS = Pattern.compile("/apiaks/v1/libraries/([^/]+)/tickets(?:/([^/]+))?");
    private static final Pattern DK_SUBTICKETS = Pattern.compile("/apiaks/v1/libraries/([^/]+)/roles/(dk|zk)/subtickets(?:/([^/]+))?");
    private static final Pattern CALLBACKS = Pattern.compile("/apiaks/v1/libraries/([^/]+)/callbacks/([^/]+)");
    private static final Pattern TICKET_ACTION = Pattern.compile("/apiaks/v1/libraries/([^/]+)/tickets/([^/]+)/(reader|cancel|dk/order)");

    private final HttpServer server;
    private final byte[] apiPassword;
    private final Map<String, Map<String, Object>> tickets = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> dkSubtickets = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> zkSubtickets = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> callbacks = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ObjectMapper mapper = new ObjectMapper();

    private ZiskejStandIn(HttpServer server, String apiPassword) {
        this.server = server;
        this.apiPassword = apiPassword.getBytes(StandardCharsets.UTF_8);
    }

    public static ZiskejStandIn start(int port, String apiPassword) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ZiskejStandIn standIn = new ZiskejStandIn(server, apiPassword);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Keeps a ticket of the library (sigla, lower case as in the path) with the given fields over
     * those of a newly created one (e.g. reader_lid, bibliographic_reference, doc_id); answers its id.
     */
    public synchronized String addTicket(String sigla, Map<String, Object> fields) {
        ObjectNode body = mapper.createObjectNode().put("doc_id", "given");
        String id = create(sigla, body);
        tickets.get(id).putAll(fields);
        return id;
    }

    /**
     * Keeps a subticket in which the lending library (sigla, lower case) is asked for a document by
     * the library sigla_zk, with the given fields over the defaults of a new, queued one; answers its id.
     */
    public synchronized String addDkSubticket(String sigla, Map<String, Object> fields) {
        String id = "%08x".formatted(nextId.getAndIncrement());
        Map<String, Object> t = newSubticket(sigla, id, "t" + id);
        t.putAll(fields);
        dkSubtickets.put(id, t);
        return id;
    }

    /**
     * Keeps a subticket of the ticket (an id from addTicket) in which the lending library sigla_dk
     * serves it, with the given fields over the defaults of a new, queued one; answers its id.
     */
    public synchronized String addZkSubticket(String ticketId, Map<String, Object> fields) {
        Map<String, Object> ticket = tickets.get(ticketId);
        String id = "%08x".formatted(nextId.getAndIncrement());
        Map<String, Object> t = newSubticket((String) ticket.get("library"), id, ticketId);
        t.put("ticket_id", ticketId);
        t.put("subticket_type", ticket.get("ticket_type"));
        t.put("bibliographic_reference", ticket.get("bibliographic_reference"));
        t.put("doc_id", ticket.get("doc_id"));
        t.putAll(fields);
        zkSubtickets.put(id, t);
        ((List<Object>) ticket.get("subticket_ids")).add(id);
        return id;
    }

    /** A new, queued subticket of the library (sigla, lower case) with the defaults both kinds share. */
    private Map<String, Object> newSubticket(String sigla, String id, String ticketPath) {
        String now = Instant.now().toString();
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("library", sigla);
        t.put("subticket_id", id);
        t.put("hid", nextId.get() * 100);
        t.put("subticket_url", "http://localhost:" + port() + "/tickets/" + ticketPath + "/" + id);
        t.put("status", "queued");
        t.put("status_label", "Queued");
        t.put("is_open", true);
        t.put("is_snail_mail", true);
        t.put("fee_dk", 70);
        t.put("count_messages", 0);
        t.put("count_messages_unread", 0);
        t.put("created_datetime", now);
        t.put("updated_datetime", now);
        return t;
    }

    /** The callbacks the library (sigla, lower case) registered so far, {url, http} by callback id (copies). */
    public synchronized Map<String, Map<String, Object>> callbacks(String sigla) {
        return new LinkedHashMap<>(callbacks.getOrDefault(sigla, Map.of()));
    }

    /** The tickets kept so far (copies), for a caller to look at what was sent. */
    public synchronized List<Map<String, Object>> tickets() {
        return tickets.values().stream().map(t -> (Map<String, Object>) new LinkedHashMap<>(t)).toList();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Matcher action = TICKET_ACTION.matcher(exchange.getRequestURI().getPath());
            // the lenders' order is read only (GET); its other methods are not served
            if (action.matches() && (!action.group(3).equals("dk/order") || exchange.getRequestMethod().equals("GET"))) {
                Map<String, Object> ticket = tickets.get(action.group(2));
                String method = action.group(3) + " " + exchange.getRequestMethod();
                if (!action.group(1).equals(verifiedApp(exchange.getRequestHeaders().getFirst("Authorization")))) {
                    answer(exchange, 401, Map.of("detail", "Invalid token"));
                } else if (ticket == null || !action.group(1).equals(ticket.get("library"))) {
                    answer(exchange, 404, Map.of("detail", "Ticket not found"));
                } else if (method.equals("dk/order GET")) {
                    answer(exchange, 200, Map.of("is_loading_finished", true, "dk_list", ticket.getOrDefault("dk_list", List.of())));
                } else if (method.equals("reader PUT")) {
                    JsonNode body = mapper.readTree(exchange.getRequestBody());
                    ticket.put("reader_lid", body.path("reader_lid").asText(""));
                    ticket.put("eppn", body.hasNonNull("eppn") ? body.get("eppn").asText() : null);
                    ticket.put("reader_aks_id", body.hasNonNull("reader_aks_id") ? body.get("reader_aks_id").asText() : null);
                    ticket.put("updated_datetime", Instant.now().toString());
                    answer(exchange, 200, Map.of());
                } else if (method.equals("cancel GET")) {
                    answer(exchange, 200, Map.of("cancel_status", Boolean.TRUE.equals(ticket.get("is_open")) ? "can_cancel" : "cannot"));
                } else if (method.equals("cancel POST")) {
                    if (!"cancel".equals(mapper.readTree(exchange.getRequestBody()).path("cancel_action").asText()) || !Boolean.TRUE.equals(ticket.get("is_open"))) {
                        answer(exchange, 400, Map.of("detail", "Ticket cannot be cancelled"));
                        return;
                    }
                    ticket.put("status", "cancelled");
                    ticket.put("status_label", "Cancelled");
                    ticket.put("is_open", false);
                    ticket.put("updated_datetime", Instant.now().toString());
                    answer(exchange, 200, Map.of());
                } else {
                    answer(exchange, 405, Map.of("detail", "Method not allowed"));
                }
                return;
            }
            Matcher callback = CALLBACKS.matcher(exchange.getRequestURI().getPath());
            if (callback.matches() && exchange.getRequestMethod().equals("PUT")) {
                if (!callback.group(1).equals(verifiedApp(exchange.getRequestHeaders().getFirst("Authorization")))) {
                    answer(exchange, 401, Map.of("detail", "Invalid token"));
                } else {
                    callbacks.computeIfAbsent(callback.group(1), k -> new LinkedHashMap<>()).put(callback.group(2), mapper.convertValue(mapper.readTree(exchange.getRequestBody()), Map.class));
                    answer(exchange, 200, Map.of());
                }
                return;
            }
            Matcher dk = DK_SUBTICKETS.matcher(exchange.getRequestURI().getPath());
            if (dk.matches() && exchange.getRequestMethod().equals("GET")) {
                String sigla = dk.group(1);
                Map<String, Map<String, Object>> subtickets = dk.group(2).equals("dk") ? dkSubtickets : zkSubtickets;
                String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
                if (!sigla.equals(verifiedApp(exchange.getRequestHeaders().getFirst("Authorization")))) {
                    answer(exchange, 401, Map.of("detail", "Invalid token"));
                } else if (dk.group(3) == null) {
                    Boolean open = query.contains("is_open=true") ? Boolean.TRUE : query.contains("is_open=false") ? Boolean.FALSE : null;
                    answer(exchange, 200, Map.of("subtickets", subtickets.values().stream()
                            .filter(t -> sigla.equals(t.get("library")) && (open == null || open.equals(t.get("is_open")))).map(ZiskejStandIn::visible).toList()));
                } else {
                    Map<String, Object> subticket = subtickets.get(dk.group(3));
                    if (subticket == null || !sigla.equals(subticket.get("library"))) {
                        answer(exchange, 404, Map.of("detail", "Subticket not found"));
                    } else {
                        answer(exchange, 200, visible(subticket));
                    }
                }
                return;
            }
            Matcher m = TICKETS.matcher(exchange.getRequestURI().getPath());
            if (!m.matches()) {
                answer(exchange, 404, Map.of("detail", "Not found"));
                return;
            }
            String sigla = m.group(1);
            String ticketId = m.group(2);
            if (!sigla.equals(verifiedApp(exchange.getRequestHeaders().getFirst("Authorization")))) {
                answer(exchange, 401, Map.of("detail", "Invalid token"));
                return;
            }
            String method = exchange.getRequestMethod();
            String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
            if (method.equals("POST") && ticketId == null) {
                JsonNode body = mapper.readTree(exchange.getRequestBody());
                if (!body.hasNonNull("doc_id") || body.get("doc_id").asText().isBlank()) {
                    answer(exchange, 400, Map.of("detail", "doc_id is required"));
                    return;
                }
                answer(exchange, 201, Map.of("ticket_id", create(sigla, body)));
            } else if (method.equals("GET") && ticketId == null) {
                List<Map<String, Object>> ofLibrary = tickets.values().stream().filter(t -> sigla.equals(t.get("library"))).toList();
                if (query.contains("expand=detail")) {
                    Boolean open = query.contains("is_open=true") ? Boolean.TRUE : query.contains("is_open=false") ? Boolean.FALSE : null;
                    answer(exchange, 200, Map.of("tickets", ofLibrary.stream().filter(t -> open == null || open.equals(t.get("is_open"))).map(ZiskejStandIn::visible).toList()));
                } else {
                    answer(exchange, 200, Map.of("tickets", ofLibrary.stream().map(t -> t.get("ticket_id")).toList()));
                }
            } else if (method.equals("GET")) {
                Map<String, Object> ticket = tickets.get(ticketId);
                if (ticket == null || !sigla.equals(ticket.get("library"))) {
                    answer(exchange, 404, Map.of("detail", "Ticket not found"));
                    return;
                }
                answer(exchange, 200, visible(ticket));
            } else {
                answer(exchange, 405, Map.of("detail", "Method not allowed"));
            }
        }
    }

    private String create(String sigla, JsonNode body) {
        String id = "%08x".formatted(nextId.getAndIncrement());
        String now = Instant.now().toString();
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("library", sigla);
        t.put("ticket_id", id);
        t.put("ticket_type", body.path("ticket_type").asText("mvs"));
        t.put("ticket_doc_data_source", body.path("ticket_doc_data_source").asText("auto"));
        t.put("hid", nextId.get() * 100);
        t.put("reader_lid", "");
        t.put("ticket_url", "http://localhost:" + port() + "/tickets/" + id);
        t.put("bibliographic_reference", "Document " + body.get("doc_id").asText());
        t.put("doc_id", body.get("doc_id").asText());
        t.put("doc_alt_ids", body.has("doc_alt_ids") ? mapper.convertValue(body.get("doc_alt_ids"), List.class) : List.of());
        t.put("status", "created");
        t.put("status_label", "Created");
        t.put("is_open", true);
        t.put("subticket_ids", new ArrayList<>());
        t.put("date_requested", body.hasNonNull("date_requested") ? body.get("date_requested").asText() : null);
        t.put("reader_note", body.hasNonNull("reader_note") ? body.get("reader_note").asText() : null);
        t.put("created_datetime", now);
        t.put("updated_datetime", now);
        tickets.put(id, t);
        return id;
    }

    private static Map<String, Object> visible(Map<String, Object> ticket) {
        Map<String, Object> copy = new LinkedHashMap<>(ticket);
        copy.remove("library");
        copy.remove("doc_alt_ids");
        copy.remove("dk_list");
        return copy;
    }

    /** The "app" claim of a bearer JWT signed HS256 with the API password, or null. */
    private String verifiedApp(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String[] parts = authorization.substring(7).trim().split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiPassword, "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JsonNode claims = mapper.readTree(Base64.getUrlDecoder().decode(parts[1]));
            if (claims.has("exp") && claims.get("exp").asLong() < Instant.now().getEpochSecond()) {
                return null;
            }
            return claims.path("app").asText(null);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            return null;
        }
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

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("ZÍSKEJ stand-in on http://localhost:" + args[0]);
    }
}
