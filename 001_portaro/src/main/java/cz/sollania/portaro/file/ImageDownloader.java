package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.RemoteFileDataStreamer;
import cz.sollania.portaro.commons.io.ToByteArraySavingFileStreamConsumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.client.RestClientException;

/**
 * Stáhne obrázek z dané URL.
 */
@RequiredArgsConstructor
public class ImageDownloader {

    @NonNull private final RemoteFileDataStreamer remoteFileDataStreamer;

    /**
     * @throws RestClientException při chybě vzdáleného serveru nebo jeho nedostupnosti
     */
    public ImageData downloadImage(@NonNull String url) throws RestClientException {
        ToByteArraySavingFileStreamConsumer consumer = new ToByteArraySavingFileStreamConsumer();
        remoteFileDataStreamer.streamData(url, null, consumer);
        return ImageData.ofBytes(consumer.getData());
    }

    /**
     * Stáhne obrázek z dané URL a předá ho streamem danému konzumentovi.
     *
     * @throws RestClientException při chybě vzdáleného serveru nebo jeho nedostupnosti
     */
    public void downloadImage(@NonNull String url, @NonNull FileStreamConsumer consumer) throws RestClientException {
        remoteFileDataStreamer.streamData(url, null, consumer);
    }
}
