/*
 * Turns an Alive error HTTP response into an exception for Feign to throw. The body is read fully
 * as UTF-8 and parsed as a ValidationErrorResponse, which is then wrapped in a
 * ValidationException.
 */
package cz.sollania.portaro.ext.alive;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.ext.alive.datatypes.ValidationErrorResponse;

import feign.Response;
import feign.codec.ErrorDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AliveErrorDecoder implements ErrorDecoder {

    @NonNull
    private final ObjectMapper objectMapper;

    @Override
    public Exception decode(String methodKey, Response response) {

        try (InputStream is = response.body().asInputStream()) {
            var body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            var error = objectMapper.readValue(body, ValidationErrorResponse.class);
            return new ValidationException(error);
        } catch (IOException e) {
            return new RuntimeException("Failed to decode error response: " + e.getMessage(), e);
        }
    }

}
