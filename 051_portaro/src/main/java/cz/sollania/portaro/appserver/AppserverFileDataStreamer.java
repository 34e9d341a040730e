package cz.sollania.portaro.appserver;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.webclient.RestRemoteFileDataStreamer;

import jakarta.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Streams data of stored files from the appserver: {@code GET /fulltext?id=<file id>&data=<kind>}
 * (with a Range header for part of the file).
 */
@RequiredArgsConstructor
public class AppserverFileDataStreamer implements FileDataStreamer {

    public static final String PATH = "/fulltext";
    public static final String DATA_ORIGINAL = "original";
    public static final String DATA_THUMBNAIL = "thumbnail";
    public static final String DATA_TEXT = "text";

    @NonNull private final String appserverUrl;
    @NonNull private final String dataKind;
    @NonNull private final RestRemoteFileDataStreamer remoteFileDataStreamer;

    /**
     * Streamer of the original (uploaded) data of files.
     */
    public static AppserverFileDataStreamer ofOriginalData(@NonNull String appserverUrl, @NonNull RestTemplate rest) {
        return new AppserverFileDataStreamer(appserverUrl, DATA_ORIGINAL, new RestRemoteFileDataStreamer(rest));
    }

    /**
     * Streamer of the thumbnails that the appserver makes of files.
     */
    public static AppserverFileDataStreamer ofThumbnailData(@NonNull String appserverUrl, @NonNull RestTemplate rest) {
        return new AppserverFileDataStreamer(appserverUrl, DATA_THUMBNAIL, new RestRemoteFileDataStreamer(rest));
    }

    /**
     * Streamer of the text that the appserver extracts from files.
     */
    public static AppserverFileDataStreamer ofTextData(@NonNull String appserverUrl, @NonNull RestTemplate rest) {
        return new AppserverFileDataStreamer(appserverUrl, DATA_TEXT, new RestRemoteFileDataStreamer(rest));
    }

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        String url = UriComponentsBuilder.fromUriString(appserverUrl).path(PATH)
                .queryParam("id", id)
                .queryParam("data", dataKind)
                .encode().build().toUriString();
        remoteFileDataStreamer.streamData(url, range, streamConsumer);
    }
}
