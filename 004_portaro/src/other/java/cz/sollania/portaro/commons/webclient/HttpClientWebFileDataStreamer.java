/*
 * Downloads a file from a URL with a GET request and streams the body into a FileStreamReader.
 * createWithAppserverHeaders puts a RestTemplate on the given Apache HttpClient. It also builds a
 * header modifier that adds a fixed referer, an Accept-Encoding of "*", a client name and, when
 * present, the library code. streamData applies those headers to each request and hands the
 * response to a FileStreamReadingResponseExtractor.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.io.FileStreamReader;
import cz.sollania.portaro.commons.io.RemoteFileDataStreamer;
import cz.sollania.portaro.commons.object.Provider;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.hc.client5.http.classic.HttpClient;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.lang.Nullable;
import org.springframework.web.client.RestTemplate;

@RequiredArgsConstructor
public class HttpClientWebFileDataStreamer implements RemoteFileDataStreamer {
    public static final String X_LIBRARY_CLIENT_HEADER_NAME = "X-Library-Client";
    public static final String X_LIBRARY_CODE_HEADER_NAME = "X-Library-Code";

    @NonNull
    private final RestTemplate rest;
    @NonNull
    private final Consumer<HttpHeaders> httpHeadersModifier;

    public static HttpClientWebFileDataStreamer createWithAppserverHeaders(
            @NonNull HttpClient httpClient,
            @NonNull Provider<String> nullableSiglaProvider) {

        HttpComponentsClientHttpRequestFactory rf = new HttpComponentsClientHttpRequestFactory(httpClient);
        RestTemplate rest = new RestTemplate(rf);

        Consumer<HttpHeaders> httpHeadersModifier = httpHeaders -> {
            httpHeaders.add(HttpHeaders.REFERER, "http://portal.example");
            httpHeaders.add(HttpHeaders.ACCEPT_ENCODING, "*");
            httpHeaders.add(X_LIBRARY_CLIENT_HEADER_NAME, "Sample Library Client");
            // The provider is consulted each time a request is built, so the code header can
            // differ between requests, and it is left out whenever the provider returns null.
            if (nullableSiglaProvider.get() != null) {
                httpHeaders.add(X_LIBRARY_CODE_HEADER_NAME, nullableSiglaProvider.get());
            }
        };

        return new HttpClientWebFileDataStreamer(rest, httpHeadersModifier);
    }

    @Override
    public void streamData(@NonNull Long id, @NonNull String location, @NonNull FileStreamReader reader, @Nullable String forcedFilename) {
        RequestEntity<?> requestEntity = RequestEntity.get(location)
                .headers(httpHeadersModifier)
                .build();

        // The RequestEntity only carries the headers into the callback. The URL and method are
        // passed to execute again separately.
        rest.execute(
                location,
                HttpMethod.GET,
                rest.httpEntityCallback(requestEntity),
                new FileStreamReadingResponseExtractor(reader).withForcedFilename(forcedFilename)
        );
    }
}
