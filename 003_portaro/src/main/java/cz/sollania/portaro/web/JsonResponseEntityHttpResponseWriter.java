/*
 * Copies a ResponseEntity onto a servlet response: status first, then every header value, then,
 * only when there is a body, that body serialized as JSON by the object mapper.
 */
package cz.sollania.portaro.web;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Writes the entity's body as JSON (UTF-8) by the given object mapper; a response without body gets
 * only the status and headers.
 */
@RequiredArgsConstructor
public class JsonResponseEntityHttpResponseWriter implements ResponseEntityHttpResponseWriter {

    @NonNull
    private final ObjectMapper objectMapper;

    @Override
    public void write(HttpServletResponse response, ResponseEntity<?> responseEntity) {
        response.setStatus(responseEntity.getStatusCode().value());
        // addHeader keeps each value of a multi-valued header as its own entry; status and headers
        // are set before the body because writing it may commit the response.
        responseEntity.getHeaders().forEach((name, values) -> values.forEach(value -> response.addHeader(name, value)));
        if (!responseEntity.hasBody()) {
            return;
        }
        // Set after the entity's headers, so this JSON UTF-8 content type overrides any
        // Content-Type the entity carried.
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        try {
            objectMapper.writeValue(response.getOutputStream(), responseEntity.getBody());
        } catch (IOException e) {
            // Wrapped unchecked because this write declares no checked exception.
            throw new UncheckedIOException(e);
        }
    }
}
