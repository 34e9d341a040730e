/*
 * Checks the link ActionRequestUrlGenerator builds for a department: the server base URL from the
 * given function, then the action-request route, then the path, the lowercase method and the JSON
 * body as query parameters.
 */
package cz.sollania.portaro.conversation;

import com.fasterxml.jackson.databind.ObjectMapper;
import cz.sollania.portaro.department.Department;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ActionRequestUrlGeneratorTest {

    @Test
    void linkOpensActionRequestPageOfDepartmentServerWithPathMethodAndJsonBody() {
        Department library = new Department(1, "Library");
        var generator = new ActionRequestUrlGenerator(ctx -> "https://katalog.example.cz/portaro", new ObjectMapper());

        String url = generator.generateUrl(library, ActionRequest.ofPost("/api/users/5/activation?token=abc", Map.of("user", 5)));

        assertTrue(url.startsWith("https://katalog.example.cz/portaro/#!/action-request?"), url);
        // Only the query part is decoded; the path's own ? and = must arrive inside the path
        // value, not as extra parameters.
        String decoded = URLDecoder.decode(url.substring(url.indexOf('?') + 1), StandardCharsets.UTF_8);
        assertEquals("path=/api/users/5/activation?token=abc&method=post&body={\"user\":5}", decoded);
    }
}
