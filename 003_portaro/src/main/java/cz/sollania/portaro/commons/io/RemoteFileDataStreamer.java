package cz.sollania.portaro.commons.io;

import jakarta.annotation.Nullable;

import lombok.NonNull;

import org.springframework.web.client.RestClientException;

public interface RemoteFileDataStreamer {

    /**
     * Stream data from remote server located at {@code url} into {@code consumer}.
     *
     * @throws RestClientException Remote server problems: error http status codes and unreachability.
     */
    void streamData(@NonNull String url, @Nullable BytesRange range, @NonNull FileStreamConsumer consumer) throws RestClientException;

}
