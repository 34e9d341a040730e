package cz.sollania.portaro;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Base64;

import org.springframework.context.ConfigurableApplicationContext;

import appserver.standin.AppserverStandIn;

/**
 * Run mode start of the program with the appserver stand-in in-process, against the PostgreSQL of
 * scripts/postgres.sh (system property test.jdbcUrl names another database), and requests to it as a
 * browser sends them.
 */
final class RunningProgram implements AutoCloseable {

    static final String JDBC_URL = System.getProperty("test.jdbcUrl", "jdbc:postgresql://localhost:5432/portaro");

    final ConfigurableApplicationContext ctx;
    private final AppserverStandIn standIn;
    private final int port;

    private RunningProgram(AppserverStandIn standIn, int port, String... args) {
        this.standIn = standIn;
        this.port = port;
        String[] all = new String[args.length + 3];
        all[0] = "start";
        all[1] = "--server.port=" + port;
        all[2] = "--appserver.url=http://localhost:" + standIn.port();
        System.arraycopy(args, 0, all, 3, args.length);
        this.ctx = PortaroApplication.runAndGetApplicationContext(all);
    }

    /** Starts the program; args are further Spring settings such as --mail.port=... */
    static RunningProgram start(String... args) throws Exception {
        AppserverStandIn standIn = AppserverStandIn.start(0, JDBC_URL, "portaro", "portaro"); // bound first, so it cannot take the program's port
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        return new RunningProgram(standIn, port, args);
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection(JDBC_URL, "portaro", "portaro");
    }

    /** Inserts settings rows {section, key, value} of the root department; a row without value gets valueOfNull (e.g. a stand-in's URL). */
    static void insertSettings(Connection connection, String[][] settings, String valueOfNull) throws SQLException {
        try (PreparedStatement insert = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values (?, ?, 1, ?)")) {
            for (String[] setting : settings) {
                insert.setString(1, setting[0]);
                insert.setString(2, setting[1]);
                insert.setString(3, setting[2] == null ? valueOfNull : setting[2]);
                insert.executeUpdate();
            }
        }
    }

    static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /** A browser signed in with user name and password for its session. */
    HttpClient signedIn(String username, String password) throws Exception {
        HttpClient browser = browser();
        send(browser, "POST", "/api/auth/internal", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
        return browser;
    }

    HttpResponse<String> basic(HttpClient client, String user, String password, String path) throws Exception {
        return send(client, "GET", path, null, "Authorization", basicAuthorization(user, password));
    }

    static String basicAuthorization(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
    }

    HttpResponse<String> send(HttpClient client, String method, String path, String json, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("Accept", "application/json");
        if (headers.length > 0) {
            request.headers(headers);
        }
        if (json != null) {
            request.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
        } else {
            request.method(method, HttpRequest.BodyPublishers.noBody());
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Override
    public void close() throws Exception {
        ctx.close();
        standIn.close();
    }
}
