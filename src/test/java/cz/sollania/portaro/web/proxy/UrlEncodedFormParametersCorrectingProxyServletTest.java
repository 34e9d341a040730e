/*
 * Runs UrlEncodedFormParametersCorrectingProxyServlet against a real JDK HTTP server on a free
 * local port and checks what arrives there. The request is a form POST whose body stream is empty
 * but whose parameters are set. The servlet is expected to rebuild the body from those parameters
 * as UTF-8 URL encoding, drop the servlet path from the forwarded path, keep the query string, and
 * relay the target's status and body.
 */
package cz.sollania.portaro.web.proxy;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UrlEncodedFormParametersCorrectingProxyServletTest {

    @Test
    void formPostIsForwardedAsUtf8BodyRebuiltFromParsedParameters() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer target = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        target.createContext("/", exchange -> {
            // Records the path with query and the decoded body in one string, so a single
            // assertion checks both.
            received.set(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            // 201 rather than 200 shows that the servlet passes on the target's own status code.
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        target.start();
        try {
            UrlEncodedFormParametersCorrectingProxyServlet servlet = new UrlEncodedFormParametersCorrectingProxyServlet();
            MockServletConfig config = new MockServletConfig();
            config.addInitParameter("targetUri", "http://localhost:" + target.getAddress().getPort());
            servlet.init(config);

            // The container has already parsed the form body, so the request stream is empty.
            MockHttpServletRequest request = new MockHttpServletRequest("POST", "/appserver/api/save");
            request.setServletPath("/appserver");
            request.setContentType("application/x-www-form-urlencoded");
            request.addHeader("Content-Length", "0");
            // x sits both in the query and among the parameters, yet the expected body still holds
            // x=1, so every parameter, query ones included, is expected in the rebuilt body.
            request.setQueryString("x=1");
            request.addParameter("x", "1");
            request.addParameter("name", "žluť a");
            request.addParameter("id", "3", "4");
            MockHttpServletResponse response = new MockHttpServletResponse();

            servlet.service(request, response);
            servlet.destroy();

            // ž and ť each become a two-byte UTF-8 escape and the space becomes +, and id keeps
            // both values in their order.
            assertEquals("/api/save?x=1 x=1&name=%C5%BElu%C5%A5+a&id=3&id=4", received.get());
            assertEquals(201, response.getStatus());
            assertEquals("ok", response.getContentAsString());
        } finally {
            // stop(0) ends the server at once, also when an assertion failed.
            target.stop(0);
        }
    }
}
