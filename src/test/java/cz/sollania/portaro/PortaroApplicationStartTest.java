package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Run mode start from the program's own main: the web server comes up on the given port and
 * answers an HTTP request.
 */
class PortaroApplicationStartTest {

    @Test
    void startModeServesHttpOnGivenPort() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        try (ConfigurableApplicationContext ctx = PortaroApplication.runAndGetApplicationContext(new String[] {"start", "--server.port=" + port})) {
            assertTrue(ctx.isActive());
            assertTrue(((WebServerApplicationContext) ctx).getWebServer().getPort() == port);

            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/")).GET().build(),
                    HttpResponse.BodyHandlers.ofString());

            // The context has no controllers yet; any HTTP status shows the server answers.
            assertTrue(response.statusCode() >= 200 && response.statusCode() < 600, "status " + response.statusCode());
        }
    }
}
