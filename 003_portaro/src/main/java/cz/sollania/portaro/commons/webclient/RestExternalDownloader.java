/*
 * Fetches a URL through RestTemplate and converts the body to the requested class. Spring client
 * failures are translated into the external-service exceptions: I/O problems and 5xx replies
 * become ExternalServiceAccessException, and other status errors become
 * ExternalServiceResponseException.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.io.ExternalServiceAccessException;
import cz.sollania.portaro.commons.io.ExternalServiceException;
import cz.sollania.portaro.commons.io.ExternalServiceResponseException;

import java.net.URI;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;

@RequiredArgsConstructor
@Slf4j
public class RestExternalDownloader implements ExternalDownloader {

    private final @NonNull RestTemplate restTemplate;

    @Override
    public @NonNull <DATA> DATA download(@NonNull String url, @NonNull Class<DATA> clazz) throws ExternalServiceException {
        log.debug("Downloading from {}",url);
        try {
            // A null converted body, such as from an empty response, raises NullPointerException
            // with this message. A malformed URL makes URI.create throw IllegalArgumentException,
            // which is not translated.
            return Objects.requireNonNull(restTemplate.getForObject(URI.create(url), clazz), "Response data cannot be null, extractor is wrong!");
        } catch (ResourceAccessException e) {
            throw new ExternalServiceAccessException("Rest IO error", e);
        } catch (RestClientResponseException e) {
            // A 503 reply becomes an access exception and a 404 a response exception. Other
            // RestClientException subtypes are not caught here.
            if (e.getStatusCode().is5xxServerError()) {
                throw new ExternalServiceAccessException("Rest server error", e);
            } else {
                throw new ExternalServiceResponseException("Rest error", e);
            }
        }
    }
}
