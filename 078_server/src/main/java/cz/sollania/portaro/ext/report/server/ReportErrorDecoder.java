/*
 * Turns a failed report server HTTP response into an exception by reading the whole body as UTF-8
 * and picking a message out of it. When the first Content-Type header is exactly text/xml, the
 * body is parsed as a SerializedExceptionResponse and its message is used. Otherwise the raw body
 * text becomes the message.
 */
package cz.sollania.portaro.ext.report.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.ext.report.server.datatypes.SerializedExceptionResponse;

import feign.Response;
import feign.codec.ErrorDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class ReportErrorDecoder implements ErrorDecoder {

    @NonNull
    private final ObjectMapper xmlErrorMapper = ReportServerObjectMapperFactory.createGenericXmlMapper();

    @Override
    public Exception decode(String methodKey, Response response) {
        try (InputStream is = response.body().asInputStream()) {
            String body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            // Only the first Content-Type value counts. The comparison is exact, so a value such
            // as text/xml with a charset suffix uses the raw body.
            Optional<String> contentType = ListUtil.firstOrEmptyOptional(response.headers().get("Content-Type"));
            String cause = getCause(contentType, body);
            // This exception is thrown out of decode, not returned. Only failures while reading or
            // parsing end up as the returned exception, including JsonProcessingException, which
            // is an IOException.
            throw new RuntimeException("Failed to get report: " + cause);
        } catch (IOException e) {
            return new RuntimeException("Failed to decode error response: " + e.getMessage(), e);
        }
    }

    private String getCause(Optional<String> contentType, String body) throws JsonProcessingException {
        if (contentType.isPresent() && contentType.get().equals("text/xml")) {
            SerializedExceptionResponse exceptionResponse = xmlErrorMapper.readValue(body, SerializedExceptionResponse.class);
            return exceptionResponse.message();
        }
        return body;
    }
}
