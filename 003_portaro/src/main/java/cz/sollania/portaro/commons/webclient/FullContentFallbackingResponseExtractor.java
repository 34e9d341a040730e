/*
 * Hands a 2xx response to a file-stream extractor. A 416 reply to a request that had a request
 * entity triggers a second GET of the same location without the Range header, read by the same
 * extractor. Any other status is only logged. The method always returns null because the result
 * type is Void.
 */
package cz.sollania.portaro.commons.webclient;

import jakarta.annotation.Nullable;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.RequestEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

@RequiredArgsConstructor
@Slf4j
public class FullContentFallbackingResponseExtractor implements ResponseExtractor<Void> {

    private final @NonNull FileStreamReadingResponseExtractor extractor;
    private final @NonNull RestTemplate rest;
    private final @NonNull String location;
    /**
     * May be null, in which case a 416 falls through to the logging branch, since there are no
     * headers to copy for a retry.
     */
    private final @Nullable RequestEntity<?> requestEntity;

    @Override
    public Void extractData(ClientHttpResponse response) throws IOException {
        if (response.getStatusCode().is2xxSuccessful()) {
            extractor.extractData(response);
        } else if (HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE.isSameCodeAs(response.getStatusCode()) && requestEntity != null) {
            // Range not satisfiable - download the full content without the Range header
            HttpHeaders headers = new HttpHeaders();
            // Copying every original header keeps whatever the caller added; removing Range
            // afterwards makes the retry request the whole body.
            headers.addAll(requestEntity.getHeaders());
            headers.remove(HttpHeaders.RANGE);
            RequestEntity<?> noRangeRequestEntity = RequestEntity.get(location).headers(headers).build();
            // The retry passes the plain extractor rather than this wrapper, so a second 416
            // cannot start another fallback.
            rest.execute(location, HttpMethod.GET, rest.httpEntityCallback(noRangeRequestEntity), extractor);
        } else {
            // This branch only logs, so the file stream consumer behind the extractor is not
            // invoked for this response.
            log.warn("Cannot download {} with {}: {}", location, requestEntity, response);
        }
        return null;
    }

}
