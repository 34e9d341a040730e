/*
 * Hands an HTTP response body to a FileStreamReader with a file name and an optional size, as the
 * last step of a RestTemplate call. The name comes from forcedFilename, then the
 * Content-Disposition header, then defaultFilename, and last a generated unique name. The size is
 * the Content-Length when the response declares one. Both optional names are set through the
 * generated with-methods, each of which returns a new instance.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.io.FileStreamReader;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.HttpHeaderConstants;

import java.io.InputStream;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.With;

import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.lang.Nullable;
import org.springframework.web.client.ResponseExtractor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FileStreamReadingResponseExtractor implements ResponseExtractor<Void> {
    @NonNull
    private final FileStreamReader reader;
    @Nullable
    @With
    private final String forcedFilename;
    @Nullable
    @With
    private final String defaultFilename;

    public FileStreamReadingResponseExtractor(@NonNull FileStreamReader reader) {
        this(reader, null, null);
    }

    @Override
    @SneakyThrows
    public Void extractData(@NonNull ClientHttpResponse response) {
        String filename = getFilename(response);
        Optional<Long> size = getSize(response);

        // The body stream is closed as soon as read returns, so the reader must consume it within
        // that call and not keep it.
        try (InputStream bodyStream = response.getBody()) {
            reader.read(filename, size.orElse(null), bodyStream);
        }

        return null;
    }

    private String getFilename(ClientHttpResponse response) {
        if (forcedFilename != null) {
            return forcedFilename;
        }

        String headerValue = response.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION);

        if (StringUtil.hasTrimmedLength(headerValue)) {
            Optional<String> filename = HttpHeaderConstants.ContentDisposition.Parser.FILENAME.apply(headerValue);

            if (filename.isPresent()) {
                return filename.get();
            }
        }

        if (defaultFilename != null) {
            return defaultFilename;
        }

        return "unknown-file-%s.dat".formatted(ObjectUtil.generateUUIDWithoutDashes());
    }

    private Optional<Long> getSize(ClientHttpResponse response) {
        long contentLength = response.getHeaders().getContentLength();
        // Spring reports a missing Content-Length header as -1; that case reaches the reader as
        // null.
        return contentLength == -1 ? Optional.empty() : Optional.of(contentLength);
    }
}
