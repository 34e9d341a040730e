/*
 * Streams a remote file with one GET through RestTemplate, optionally requesting a byte range, and
 * hands the body to the given FileStreamConsumer. Headers come from the configurable modifier
 * followed by a Range adder. The response goes through FullContentFallbackingResponseExtractor, so
 * a 416 leads to a retry for the full content.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.RemoteFileDataStreamer;
import cz.sollania.portaro.commons.web.HttpHeaderConstants;

import jakarta.annotation.Nullable;

import java.net.URI;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@AllArgsConstructor
@RequiredArgsConstructor
public class RestRemoteFileDataStreamer implements RemoteFileDataStreamer {

    private final @NonNull RestTemplate rest;
    /**
     * Defaults to a no-op; the all-args constructor lets callers supply their own header changes.
     */
    private @NonNull Consumer<HttpHeaders> httpHeadersModifier = httpHeaders -> {};

    @Override
    public void streamData(@NonNull String location, @Nullable BytesRange range,
                           @NonNull FileStreamConsumer reader) throws RestClientException {
        var requestBuilder = RequestEntity.get(location);
        // The custom modifier runs first and the range adder second, so range handling sees the
        // headers the modifier already set.
        @NonNull Consumer<HttpHeaders> headersModifier = httpHeadersModifier.andThen(HttpHeaderConstants.Range.Modifiers.adder(range));
        var requestEntity = requestBuilder.headers(headersModifier).build();
        FileStreamReadingResponseExtractor successExtractor = new FileStreamReadingResponseExtractor(reader);
        RequestCallback callback = rest.httpEntityCallback(requestEntity);
        // The built request entity is passed to the fallback extractor so a retry can copy its
        // headers without Range.
        rest.execute(URI.create(location), HttpMethod.GET, callback,
                new FullContentFallbackingResponseExtractor(successExtractor, rest, location, requestEntity));
    }
}
