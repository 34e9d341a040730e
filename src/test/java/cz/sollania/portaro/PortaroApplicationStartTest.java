package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Locale;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;

import appserver.standin.AppserverStandIn;

/**
 * Run mode start from the program's own main, against the PostgreSQL of scripts/postgres.sh and the
 * appserver stand-in: the core context comes up, takes its texts from lokalizace and answers from
 * database rows.
 */
class PortaroApplicationStartTest {

    private static final String JDBC_URL = "jdbc:postgresql://localhost:5432/portaro";

    @Test
    void startAnswersInfoAndSettingsFromDatabase() throws Exception {
        String section = "TEST_" + UUID.randomUUID().toString().substring(0, 8);
        String textCode = "test." + section;
        try (Connection connection = DriverManager.getConnection(JDBC_URL, "portaro", "portaro");
             PreparedStatement insertSection = connection.prepareStatement("insert into ini_sekce (id_sekce, poradi) values (?, 999)");
             PreparedStatement insertText = connection.prepareStatement("insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values (?, null, false, ?, ?)")) {
            insertSection.setString(1, section);
            insertSection.executeUpdate();
            insertText.setString(1, textCode);
            insertText.setString(2, "Zkouška " + section);
            insertText.setString(3, "Test " + section);
            insertText.executeUpdate();
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        try (AppserverStandIn standIn = AppserverStandIn.start(0, JDBC_URL, "portaro", "portaro");
             ConfigurableApplicationContext ctx = PortaroApplication.runAndGetApplicationContext(new String[] {
                     "start", "--server.port=" + port, "--appserver.url=http://localhost:" + standIn.port()})) {
            assertTrue(ctx.isActive());
            assertEquals("Test " + section, ctx.getBean("messageSource", MessageSource.class).getMessage(textCode, null, Locale.ENGLISH));

            HttpResponse<String> info = get(port, "/api/info");
            assertEquals(200, info.statusCode(), info.body());
            assertTrue(info.body().contains("2.3.0"), info.body());

            HttpResponse<String> sections = get(port, "/api/settings/sections");
            assertEquals(200, sections.statusCode(), sections.body());
            assertTrue(sections.body().contains(section), sections.body());
        }
    }

    private static HttpResponse<String> get(int port, String path) throws Exception {
        return HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("Accept", "application/json")
                        .GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
