/*
 * Stand-in for the CPK union catalogue API (knihovny.cz; 066_cpk DynamicContextualCpkClient calls it
 * with Feign at the setting integ.cpk.api/baseUrl); it is not the real service. It serves the
 * records a caller gives it (addRecord, or JSON files of records at its start), each a JSON object
 * with the fields of the program's RecordCpkResponse (id, dedupIds, recordPage, bibliographicLevel,
 * title, ..., authors {primary, secondary, corporate}, isbns, ...), optionally "ziskej_facet_mv".
 * GET /api/v1/search?lookfor=&type=&sort=&page=&limit=&field[]=... : lookfor is either free text
 * (every word must occur in a value of the record) or terms field:"value" joined by AND (isbn, issn,
 * title, author, publishDate_txt_mv, ziskej_facet_mv; a term without a field is free text);
 * GET /api/v1/record?id=&field[]=... : the record with that id. Both answer {resultCount, status OK,
 * records} with the requested fields only (records left out when none). Plain JDK HTTP server, in memory.
 * Start: java cpk.standin.CpkStandIn PORT [records.json ...]   (base http://localhost:PORT)
 */
package cpk.standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CpkStandIn implements AutoCloseable {

    private static final Pattern TERM = Pattern.compile("([A-Za-z_]+):\"([^\"]*)\"");

    private final HttpServer server;
    private final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private final ObjectMapper mapper = new ObjectMapper();

    private CpkStandIn(HttpServer server) {
        this.server = server;
    }

    public static CpkStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        CpkStandIn standIn = new CpkStandIn(server);
        server.createContext("/api/v1/", standIn::handle);
        server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        CpkStandIn standIn = start(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            for (Map<String, Object> record : standIn.mapper.readValue(new File(args[i]), new TypeReference<List<Map<String, Object>>>() {})) {
                standIn.addRecord(record);
            }
        }
        System.out.println("CPK stand-in on http://localhost:" + standIn.port() + " with " + standIn.records.size() + " records");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Adds a record the catalogue serves (fields as in the CPK API answer). */
    public void addRecord(Map<String, Object> record) {
        records.add(new LinkedHashMap<>(record));
    }

    /** The lookfor texts of the searches received so far. */
    public List<String> queries() {
        return List.copyOf(queries);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, Map.of("status", "ERROR", "message", "Method not allowed"));
                return;
            }
            Map<String, List<String>> params = query(exchange.getRequestURI().getRawQuery());
            List<String> fields = params.getOrDefault("field[]", List.of());
            String path = exchange.getRequestURI().getPath();
            List<Map<String, Object>> found = new ArrayList<>();
            int page = 1;
            int limit = Integer.MAX_VALUE;
            // Only lookfor, page and limit shape a search here: the sort and type parameters are
            // never read, so hits keep the order in which the records were added, and lookfor is
            // matched the same way whatever type says, whereas the CPK API orders hits by sort and
            // searches according to type.
            if (path.equals("/api/v1/search")) {
                String lookfor = first(params, "lookfor", "");
                queries.add(lookfor);
                for (Map<String, Object> record : records) {
                    if (matches(record, lookfor)) {
                        found.add(record);
                    }
                }
                page = Integer.parseInt(first(params, "page", "1"));
                limit = Integer.parseInt(first(params, "limit", "20"));
            } else if (path.equals("/api/v1/record")) {
                String id = first(params, "id", "");
                for (Map<String, Object> record : records) {
                    if (id.equals(record.get("id"))) {
                        found.add(record);
                    }
                }
            } else {
                send(exchange, 404, Map.of("status", "ERROR", "message", "Not found " + path));
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("resultCount", found.size());
            answer.put("status", "OK");
            List<Map<String, Object>> pageRecords = found.stream()
                    .skip((long) (page - 1) * limit).limit(limit)
                    .map(record -> selected(record, fields)).toList();
            if (!pageRecords.isEmpty()) {
                answer.put("records", pageRecords);
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            send(exchange, 400, Map.of("status", "ERROR", "message", String.valueOf(e.getMessage())));
        }
    }

    private boolean matches(Map<String, Object> record, String lookfor) {
        for (String part : lookfor.split(" AND ")) {
            Matcher term = TERM.matcher(part.trim());
            if (term.matches()) {
                String value = term.group(2).toLowerCase(Locale.ROOT);
                Collection<String> values = switch (term.group(1)) {
                    case "isbn" -> texts(record.get("isbns"));
                    case "issn" -> texts(record.get("issns"));
                    case "title" -> texts(record.get("title"));
                    case "author" -> authorNames(record.get("authors"));
                    case "publishDate_txt_mv" -> texts(record.get("publicationDates"));
                    default -> texts(record.get(term.group(1)));
                };
                if (values.stream().noneMatch(v -> v.toLowerCase(Locale.ROOT).replace("-", "").contains(value.replace("-", "")))) {
                    return false;
                }
            } else {
                List<String> values = new ArrayList<>(texts(record));
                values.addAll(authorNames(record.get("authors")));
                String all = String.join(" ", values).toLowerCase(Locale.ROOT);
                for (String word : part.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
                    if (!word.isEmpty() && !all.contains(word)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static List<String> authorNames(Object authors) {
        List<String> names = new ArrayList<>();
        if (authors instanceof Map<?, ?> groups) {
            for (Object group : groups.values()) {
                if (group instanceof List<?> maps) {
                    for (Object map : maps) {
                        if (map instanceof Map<?, ?> byName) {
                            byName.keySet().forEach(name -> names.add(String.valueOf(name)));
                        }
                    }
                }
            }
        }
        return names;
    }

    /** All text values of a value (nested lists and maps). */
    private static List<String> texts(Object value) {
        List<String> texts = new ArrayList<>();
        if (value instanceof Map<?, ?> map) {
            map.values().forEach(v -> texts.addAll(texts(v)));
        } else if (value instanceof Collection<?> list) {
            list.forEach(v -> texts.addAll(texts(v)));
        } else if (value != null) {
            texts.add(String.valueOf(value));
        }
        return texts;
    }

    private static Map<String, Object> selected(Map<String, Object> record, List<String> fields) {
        if (fields.isEmpty()) {
            return record;
        }
        Map<String, Object> selected = new LinkedHashMap<>();
        for (String field : fields) {
            if (record.containsKey(field)) {
                selected.put(field, record.get(field));
            }
        }
        return selected;
    }

    private static Map<String, List<String>> query(String rawQuery) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String name, String orElse) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? orElse : values.getFirst();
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
