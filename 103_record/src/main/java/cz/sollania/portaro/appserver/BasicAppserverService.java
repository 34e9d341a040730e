/*
 * Implements AppserverService over Spring RestOperations. It builds the URL from the configured
 * base, the request path and the query parameters, sends any body as UTF-8 XML bytes, and returns
 * the answer decoded as UTF-8 text. Transport failures become AppserverAccessException, and other
 * client errors become IllegalStateException.
 */
package cz.sollania.portaro.appserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Sends the request over HTTP to appserver url + request path (XML body, UTF-8); an appserver
 * that cannot be reached is an {@link AppserverAccessException}.
 */
@Slf4j
@RequiredArgsConstructor
public class BasicAppserverService implements AppserverService {

    @NonNull private final String appserverUrl;
    @NonNull private final RestOperations rest;
    @NonNull private final ObjectMapper xmlMapper;

    @Override
    public @NonNull String call(@NonNull XmlAppserverRequest request) {
        // The request path is appended to any path already in the base URL.
        UriComponentsBuilder uri = UriComponentsBuilder.fromUriString(appserverUrl).path(request.getPath());
        // Each entry of the URI params is added as a query parameter, with the name first and then
        // the value.
        request.getUriParams().forEach(uri::queryParam);
        // encode() percent-encodes the components when the URI is built; for example, a space
        // becomes %20.
        String url = uri.encode().build().toUriString();

        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(java.util.List.of(MediaType.APPLICATION_XML, MediaType.TEXT_XML));
        // Content-Type is set only when there is a body; a request without one sends only the
        // Accept header.
        if (request.getBody() != null) {
            headers.setContentType(new MediaType(MediaType.APPLICATION_XML, StandardCharsets.UTF_8));
        }
        // Converting to bytes here fixes the charset at UTF-8 instead of leaving it to the message
        // converter.
        HttpEntity<byte[]> entity = new HttpEntity<>(request.getBody() == null ? null : request.getBody().getBytes(StandardCharsets.UTF_8), headers);

        log.debug("Calling appserver {} {}", request.getMethod(), url);
        try {
            ResponseEntity<byte[]> response = rest.exchange(url, request.getMethod(), entity, byte[].class);
            byte[] responseBody = response.getBody();
            // An empty HTTP body comes back as an empty string, never null, which keeps the
            // NonNull return.
            return responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
        } catch (ResourceAccessException e) {
            throw new AppserverAccessException("Appserver call %s failed: %s".formatted(request, e.getMessage()), e);
        } catch (RestClientException e) {
            throw new IllegalStateException("Appserver call %s failed: %s".formatted(request, e.getMessage()), e);
        }
    }
}
