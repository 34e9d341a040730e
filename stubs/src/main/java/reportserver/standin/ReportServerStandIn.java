/*
 * Stand-in for the report server (078_server ReportServerClient calls it with Feign); it is not the
 * real server. API clients (id and token, sent as X-ReportServer-ClientId / X-ReportServer-ClientToken)
 * are registered with addClient, the folder tree with addFolder, templates with addTemplate (a text
 * body whose {name} marks are filled from the export parameters) and their input parameters with
 * addParameter. Answers (JSON, PascalCase keys as the client's datatypes read them):
 * GET /management/templatefolders  the folder tree {ID, Name, SubItems} from the root folder;
 * GET /templates                   all templates {ID, Name, Description, ExportLink, HasParameters, ParentFolderID};
 * GET /report/{id}/parameters      the template's parameters {Guid, InternalName, Name, SourceType, ...};
 * GET /report/{id}/export?$p=v     the filled report as a text file (Content-Disposition filename).
 * An unknown client answers 401, an unknown template 404, a missing parameter 400, each with a
 * text/xml serialized exception {Type, Message, StackTrace}. Plain JDK HTTP server, in memory.
 * Start: java reportserver.standin.ReportServerStandIn PORT   (base http://localhost:PORT)
 */
package reportserver.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves an in-memory imitation of the report server's API over the JDK HTTP server, filled
 * through the chained add methods. Every request goes through the synchronized handle, which
 * shares one lock with the add methods. It first checks the client id and token headers against
 * the registered clients, then chooses the answer by path: the folder tree built recursively from
 * the root folder, the template list, a template's parameters, or an export that fills the
 * template body from the query. Each failure, including a runtime exception, ends as an XML
 * serialized exception with its status.
 */
public final class ReportServerStandIn implements AutoCloseable {

    private record Folder(String id, String name, String parentId) {}

    private record Template(String id, String name, String description, String folderId, String body) {}

    private record Parameter(String id, String internalName, String name, String sourceType) {}

    private static final Pattern REPORT_PATH = Pattern.compile("/report/([^/]+)/(parameters|export)");

    private final HttpServer server;
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, Folder> folders = new LinkedHashMap<>();
    private final Map<String, Template> templates = new LinkedHashMap<>();
    private final Map<String, List<Parameter>> parameters = new ConcurrentHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private String rootFolderId;

    private ReportServerStandIn(HttpServer server) {
        this.server = server;
    }

    public static ReportServerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ReportServerStandIn standIn = new ReportServerStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized ReportServerStandIn addClient(String id, String token) {
        clients.put(id, token);
        return this;
    }

    /** The first folder added (parentId null) is the root of the tree. */
    public synchronized ReportServerStandIn addFolder(String id, String name, String parentId) {
        folders.put(id, new Folder(id, name, parentId));
        if (parentId == null && rootFolderId == null) {
            rootFolderId = id;
        }
        return this;
    }

    public synchronized ReportServerStandIn addTemplate(String id, String name, String description, String folderId, String body) {
        templates.put(id, new Template(id, name, description, folderId, body));
        parameters.putIfAbsent(id, new ArrayList<>());
        return this;
    }

    public synchronized ReportServerStandIn addParameter(String templateId, String guid, String internalName, String name, String sourceType) {
        parameters.computeIfAbsent(templateId, _ -> new ArrayList<>()).add(new Parameter(guid, internalName, name, sourceType));
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String clientId = exchange.getRequestHeaders().getFirst("X-ReportServer-ClientId");
            String token = exchange.getRequestHeaders().getFirst("X-ReportServer-ClientToken");
            if (clientId == null || token == null || !token.equals(clients.get(clientId))) {
                error(exchange, 401, "UnauthorizedAccessException", "Unknown API client");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/management/templatefolders")) {
                json(exchange, folderTree(rootFolderId));
                return;
            }
            if (path.equals("/templates")) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Template t : templates.values()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("ID", t.id());
                    m.put("Name", t.name());
                    m.put("Description", t.description());
                    m.put("ExportLink", "/report/" + t.id() + "/export");
                    m.put("HasParameters", !parameters.get(t.id()).isEmpty());
                    m.put("ParentFolderID", t.folderId());
                    list.add(m);
                }
                json(exchange, list);
                return;
            }
            Matcher matcher = REPORT_PATH.matcher(path);
            if (matcher.matches()) {
                Template template = templates.get(matcher.group(1));
                if (template == null) {
                    error(exchange, 404, "ReportNotFoundException", "Report " + matcher.group(1) + " not found");
                    return;
                }
                if (matcher.group(2).equals("parameters")) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Parameter p : parameters.get(template.id())) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("Guid", p.id());
                        m.put("InternalName", p.internalName());
                        m.put("Name", p.name());
                        m.put("IsVisible", true);
                        m.put("SourceType", p.sourceType());
                        list.add(m);
                    }
                    json(exchange, list);
                } else {
                    export(exchange, template, query);
                }
                return;
            }
            error(exchange, 404, "NotFoundException", "No resource " + path);
        } catch (RuntimeException e) {
            error(exchange, 500, e.getClass().getName(), String.valueOf(e.getMessage()));
        }
    }

    /** Fills each {internalName} mark of the body with the "$internalName" query value. */
    private void export(HttpExchange exchange, Template template, Map<String, String> query) throws IOException {
        String text = template.body();
        for (Parameter p : parameters.get(template.id())) {
            String value = query.get("$" + p.internalName());
            if (value == null) {
                error(exchange, 400, "MissingParameterException", "Parameter " + p.internalName() + " is missing");
                return;
            }
            text = text.replace("{" + p.internalName() + "}", value);
        }
        text = text.replace("{contextDepartment}", String.valueOf(query.get("$contextDepartment")))
                .replace("{locale}", String.valueOf(query.get("$locale")));
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + template.name().replaceAll("[^A-Za-z0-9_-]", "_") + ".txt\"");
        send(exchange, 200, body);
    }

    private Map<String, Object> folderTree(String id) {
        Folder folder = folders.get(id);
        List<Map<String, Object>> subItems = new ArrayList<>();
        for (Folder f : folders.values()) {
            if (id.equals(f.parentId())) {
                subItems.add(folderTree(f.id()));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", folder.id());
        m.put("Name", folder.name());
        m.put("SubItems", subItems);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.put(key, value);
        }
        return result;
    }

    private void json(HttpExchange exchange, Object value) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, mapper.writeValueAsBytes(value));
    }

    private static void error(HttpExchange exchange, int status, String type, String message) throws IOException {
        String xml = "<SerializedException><Type>" + escape(type) + "</Type><Message>" + escape(message)
                + "</Message><StackTrace>at report server</StackTrace></SerializedException>";
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        send(exchange, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
