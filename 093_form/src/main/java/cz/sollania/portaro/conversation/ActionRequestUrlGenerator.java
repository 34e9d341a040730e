/*
 * Builds the link in two steps. It first serializes the request body to JSON with the injected
 * mapper, then builds the URL on the server address given for the department. The URL points to
 * the page after #! and carries the path, the lower-cased method name and the JSON body as
 * parameters.
 */
package cz.sollania.portaro.conversation;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Vytvori absolutni odkaz na stranku, ktera po otevreni provede dany pozadavek na akci.
 * Odkaz: {serverUrl}/#!/action-request?path=...&method=post&body={json} (stranka webove aplikace, za #!)
 */
@RequiredArgsConstructor
public class ActionRequestUrlGenerator {

    /**
     * Every generated link names this page, so changing it changes all links built from now on.
     */
    public static final String PAGE_PATH = "action-request";

    @NonNull private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    @NonNull private final ObjectMapper objectMapper;

    public String generateUrl(@NonNull Department ctx, @NonNull ActionRequest actionRequest) {
        String body;
        try {
            // Serialization comes first, so a body Jackson cannot write fails with an
            // IllegalArgumentException naming the target path, and no URL is built.
            body = objectMapper.writeValueAsString(actionRequest.getBody());
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot serialize body of action request to " + actionRequest.getPath(), e);
        }
        // The server URL is looked up per department, so the same request can give different links
        // in different departments.
        return new UrlCreator()
                .serverBaseUrl(serverUrlProvider.getOn(ctx))
                .path("#!", PAGE_PATH)
                .addParameter("path", actionRequest.getPath())
                .addParameter("method", actionRequest.getMethod().name().toLowerCase())
                .addParameter("body", body)
                .build();
    }
}
