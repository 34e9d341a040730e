/*
 * Posts a request object to a SOAP endpoint and returns the reply converted to the requested type.
 * The URL is read from the provider on every call, so a changed value applies to the next request.
 * Converting the object to XML and the reply back to the type is left to the message converters of
 * the supplied RestOperations.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay.soap;

import cz.sollania.portaro.commons.object.Provider;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestOperations;

@AllArgsConstructor
@Slf4j
public class SoapCaller {

    @NonNull
    private final Provider<String> urlProvider;

    @NonNull
    private final RestOperations rest;

    public <E> E call(Object requestObject, Class<E> responseType) {
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setContentType(MediaType.TEXT_XML);
            HttpEntity<?> request = new HttpEntity<>(requestObject, requestHeaders);

            ResponseEntity<E> responseEntity = rest.postForEntity(urlProvider.get(), request, responseType);
            // The body can be null for an empty reply and is returned unchanged.
            E body = responseEntity.getBody();
            log.info("Successful SOAP request with response:\n" + body);
            return body;

        } catch (HttpServerErrorException e) {
            // Only server errors (5xx) are logged here, with status and body, then rethrown;
            // client errors and connection failures propagate without this log.
            log.error(String.format("Failed SOAP request with status %s %s, response:\n%s", e.getStatusCode(), e.getStatusText(), e.getResponseBodyAsString()), e);
            throw e;
        }
    }
}
