/*
 * Stand-in for a ClickHouse database server (outside system, not rebuilt; the ClickHouse export of
 * 064/065 writes to it with the ClickHouse JDBC driver over the HTTP interface). It speaks only what
 * that client sends: SQL statements as HTTP POST bodies, with HTTP Basic credentials and the database
 * in the X-ClickHouse-Database header (one account and one database, given at its start). It keeps
 * the tables it is sent in memory: CREATE TABLE, DROP TABLE, TRUNCATE TABLE, INSERT INTO t (cols)
 * VALUES (...), (...); and answers the pool's check "SELECT 1". It keeps a record of the statements it
 * was sent. Errors answer like ClickHouse
 * ("Code: 60. DB::Exception: ..." with status 404 for an unknown table). Rows keep the literal text of
 * each value (strings unquoted, NULL as null). Plain JDK HTTP server.
 * Start: java clickhouse.standin.ClickhouseStandIn PORT DATABASE USER PASSWORD   (jdbc:clickhouse://localhost:PORT/DATABASE)
 */
package clickhouse.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each POST body must match one of five anchored patterns in execute, so only statements of
 * exactly those shapes run and anything else answers a syntax error. handle checks the account and
 * database header before running anything. The tables live in one in-memory map, guarded by the
 * same lock for execute and the getters.
 */
public final class ClickhouseStandIn implements AutoCloseable {

    private static final Pattern CREATE = Pattern.compile("(?is)\\s*CREATE\\s+TABLE\\s+([`\\w.]+)\\s*\\((.*?)\\)\\s*ENGINE.*");
    private static final Pattern DROP = Pattern.compile("(?is)\\s*DROP\\s+TABLE\\s+([`\\w.]+)\\s*;?\\s*");
    private static final Pattern TRUNCATE = Pattern.compile("(?is)\\s*TRUNCATE\\s+TABLE\\s+([`\\w.]+)\\s*;?\\s*");
    private static final Pattern INSERT = Pattern.compile("(?is)\\s*INSERT\\s+INTO\\s+([`\\w.]+)\\s*\\(([^)]*)\\)\\s*VALUES\\s*(.*)");
    private static final Pattern SELECT_ONE = Pattern.compile("(?is)\\s*SELECT\\s+1(\\s+FORMAT\\s+\\w+)?\\s*;?\\s*");

    private final HttpServer server;
    private final String database;
    private final String authorization;
    /** table -> its columns (names in order) and rows */
    private final Map<String, Table> tables = new LinkedHashMap<>();
    /** the statements it was sent, in order */
    private final List<String> statements = new ArrayList<>();

    private record Table(List<String> columns, List<Map<String, String>> rows) {}

    private static final class ClickhouseError extends Exception {
        final int status;

        ClickhouseError(int status, int code, String name, String message) {
            super("Code: %d. DB::Exception: %s. (%s)".formatted(code, message, name));
            this.status = status;
        }
    }

    private ClickhouseStandIn(HttpServer server, String database, String user, String password) {
        this.server = server;
        this.database = database;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static ClickhouseStandIn start(int port, String database, String user, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ClickhouseStandIn standIn = new ClickhouseStandIn(server, database, user, password);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        ClickhouseStandIn standIn = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("ClickHouse stand-in on jdbc:clickhouse://localhost:" + standIn.port() + "/" + args[1]);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The tables it holds. */
    public synchronized List<String> tables() {
        return List.copyOf(tables.keySet());
    }

    /** The statements it was sent (all but the pool's check), in the order they came. */
    public synchronized List<String> statements() {
        return List.copyOf(statements);
    }

    /** The rows of a table (column -> literal text), in the order they came; null for an unknown table. */
    public synchronized List<Map<String, String>> rows(String table) {
        Table t = tables.get(table);
        return t == null ? null : t.rows().stream().map(Collections::unmodifiableMap).toList();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String sql = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            int status = 200;
            try {
                // Only HTTP Basic is accepted here; the ClickHouse server also takes credentials
                // from X-ClickHouse-User and X-ClickHouse-Key headers or user and password URL
                // parameters.
                if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    throw new ClickhouseError(401, 516, "AUTHENTICATION_FAILED", "Authentication failed: password is incorrect, or there is no user with such name");
                }
                String db = exchange.getRequestHeaders().getFirst("X-ClickHouse-Database");
                if (db != null && !db.equals(database)) {
                    throw new ClickhouseError(404, 81, "UNKNOWN_DATABASE", "Database " + db + " does not exist");
                }
                // The URL query is ignored, so a GET always answers "Ok."; ClickHouse runs a
                // statement given in the query parameter, and puts it before a POST body.
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer = "Ok.\n";
                } else {
                    int written = execute(sql);
                    exchange.getResponseHeaders().add("X-ClickHouse-Summary", "{\"read_rows\":\"0\",\"read_bytes\":\"0\",\"written_rows\":\"%d\",\"written_bytes\":\"0\",\"total_rows_to_read\":\"0\",\"result_rows\":\"0\",\"result_bytes\":\"0\"}".formatted(written));
                    // "1" comes as plain text whatever FORMAT asks, where ClickHouse answers in
                    // that format.
                    answer = SELECT_ONE.matcher(sql).matches() ? "1\n" : "";
                }
            } catch (ClickhouseError e) {
                status = e.status;
                answer = e.getMessage() + "\n";
                exchange.getResponseHeaders().add("X-ClickHouse-Exception-Code", e.getMessage().replaceAll("Code: (\\d+).*", "$1").trim());
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }

    /** Runs one statement; answers the number of written rows. */
    private synchronized int execute(String sql) throws ClickhouseError {
        Matcher m;
        if (SELECT_ONE.matcher(sql).matches()) {
            return 0;
        }
        statements.add(sql.strip());
        if ((m = CREATE.matcher(sql)).matches()) {
            String name = name(m.group(1));
            if (tables.containsKey(name)) {
                throw new ClickhouseError(500, 57, "TABLE_ALREADY_EXISTS", "Table " + database + "." + name + " already exists");
            }
            List<String> columns = new ArrayList<>();
            for (String definition : m.group(2).split(",(?![^(]*\\))")) {
                columns.add(name(definition.trim().split("\\s+")[0]));
            }
            tables.put(name, new Table(columns, new ArrayList<>()));
            return 0;
        }
        if ((m = DROP.matcher(sql)).matches()) {
            table(m.group(1));
            tables.remove(name(m.group(1)));
            return 0;
        }
        if ((m = TRUNCATE.matcher(sql)).matches()) {
            table(m.group(1)).rows().clear();
            return 0;
        }
        if ((m = INSERT.matcher(sql)).matches()) {
            Table table = table(m.group(1));
            List<String> columns = new ArrayList<>();
            for (String column : m.group(2).split(",")) {
                String name = name(column.trim());
                if (!table.columns().contains(name)) {
                    throw new ClickhouseError(400, 16, "NO_SUCH_COLUMN_IN_TABLE", "No such column " + name + " in table " + database + "." + name(m.group(1)));
                }
                columns.add(name);
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (List<String> values : tuples(m.group(3))) {
                if (values.size() != columns.size()) {
                    throw new ClickhouseError(400, 62, "SYNTAX_ERROR", "Syntax error: %d values for %d columns".formatted(values.size(), columns.size()));
                }
                Map<String, String> row = new LinkedHashMap<>();
                // Columns left out of an INSERT get null here; ClickHouse gives a non-Nullable
                // column its type's default, such as 0 or an empty string.
                table.columns().forEach(column -> row.put(column, null));
                for (int i = 0; i < columns.size(); i++) {
                    row.put(columns.get(i), values.get(i));
                }
                rows.add(row);
            }
            table.rows().addAll(rows);
            return rows.size();
        }
        throw new ClickhouseError(400, 62, "SYNTAX_ERROR", "Syntax error: the stand-in does not run: " + sql.strip());
    }

    private Table table(String quotedName) throws ClickhouseError {
        Table table = tables.get(name(quotedName));
        if (table == null) {
            throw new ClickhouseError(404, 60, "UNKNOWN_TABLE", "Table " + database + "." + name(quotedName) + " does not exist");
        }
        return table;
    }

    /** Name without backticks and without the database prefix. */
    private String name(String quoted) {
        String name = quoted.replace("`", "");
        return name.startsWith(database + ".") ? name.substring(database.length() + 1) : name;
    }

    /** The tuples after VALUES: ('text', 1.5, NULL), (...); strings unquoted with \ and '' escapes undone, NULL as null. */
    private static List<List<String>> tuples(String text) throws ClickhouseError {
        List<List<String>> tuples = new ArrayList<>();
        int i = 0;
        int n = text.length();
        while (true) {
            while (i < n && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == ',' || text.charAt(i) == ';')) {
                i++;
            }
            if (i >= n) {
                return tuples;
            }
            if (text.charAt(i) != '(') {
                throw new ClickhouseError(400, 62, "SYNTAX_ERROR", "Syntax error at " + text.substring(i));
            }
            i++;
            List<String> values = new ArrayList<>();
            while (true) {
                while (i < n && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                if (i < n && text.charAt(i) == '\'') {
                    StringBuilder value = new StringBuilder();
                    i++;
                    while (i < n && !(text.charAt(i) == '\'' && (i + 1 >= n || text.charAt(i + 1) != '\''))) {
                        // A backslash is dropped and the next character kept as it is, so '\n'
                        // gives n; ClickHouse reads C-style escapes and makes it a newline.
                        if (text.charAt(i) == '\\' || text.charAt(i) == '\'') {
                            i++;
                        }
                        value.append(text.charAt(i++));
                    }
                    i++;
                    values.add(value.toString());
                } else {
                    int start = i;
                    while (i < n && text.charAt(i) != ',' && text.charAt(i) != ')') {
                        i++;
                    }
                    String bare = text.substring(start, i).trim();
                    values.add(bare.equalsIgnoreCase("NULL") ? null : bare);
                }
                while (i < n && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                if (i >= n) {
                    throw new ClickhouseError(400, 62, "SYNTAX_ERROR", "Syntax error: unclosed tuple");
                }
                if (text.charAt(i++) == ')') {
                    break;
                }
            }
            tuples.add(values);
        }
    }
}
