/*
 * Fetches a URL with a GET through the given HttpClient and streams the response body straight
 * into a path, creating missing parent directories first.
 */
package cz.sollania.portaro.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.classic.methods.HttpGet;

/**
 * Downloads a file over http(s) into a local file.
 */
@RequiredArgsConstructor
public class HttpFileTransferer {

    @NonNull private final HttpClient httpClient;

    /**
     * Overwrites the target file; fails on a non-2xx response.
     */
    public void download(@NonNull String url, @NonNull Path target) throws IOException {
        // With a response handler, the client releases the connection after the handler returns,
        // also when it throws.
        httpClient.execute(new HttpGet(url), response -> {
            // A 2xx response with no entity also counts as failure, for example a 204 without a
            // body.
            if (response.getCode() < 200 || response.getCode() >= 300 || response.getEntity() == null) {
                throw new IOException("Download of %s failed with status %s".formatted(url, response.getCode()));
            }
            if (target.getParent() != null) {
                Files.createDirectories(target.getParent());
            }
            try (InputStream content = response.getEntity().getContent()) {
                Files.copy(content, target, StandardCopyOption.REPLACE_EXISTING);
            }
            // download discards this value; the handler just has to return some result.
            return target;
        });
    }
}
