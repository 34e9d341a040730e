/*
 * Downloads a cover image from a URL and turns every failure into a CoverSearchException with a
 * reason string that callers such as BatchCoverImporter act on. A valid image becomes a file
 * through CoverFactory, with the URL as its source and the provider's user id as its creator.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.file.ImageDownloader;
import cz.sollania.portaro.file.LoadedFile;

import java.io.Serializable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

@Slf4j
@RequiredArgsConstructor
public class CoverDownloader implements Serializable {

    @NonNull
    private final ImageDownloader imageDownloader;

    @NonNull
    private final Provider<Integer> portaroUserIdProvider;

    public LoadedFile getCoverFromUrl(
            cz.sollania.portaro.record.Record record,
            String service,
            String url)
            throws CoverSearchException {
        log.info("Downloading cover from {}", url);
        ImageData image;
        try {
            image = imageDownloader.downloadImage(url);
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode().value() == HttpStatus.FORBIDDEN.value()) {
                throw new CoverSearchException(record, service,"temporaryBlocked");
            } else if (e.getStatusCode().value() == HttpStatus.BAD_REQUEST.value()) {
                throw new CoverSearchException(record, service, "noCover");
            } else {
                throw new CoverSearchException(record, service, "connectionProblem");
            }
        } catch (RestClientException e) {
            log.warn("Cover download connection problem (document {}, url {})", record.getId(), url, e);
            throw new CoverSearchException(record, service, "connectionProblem");
        }
        // A response that downloads but is not a valid image is reported as noCover.
        if (image.isValid()) {
            return CoverFactory.createJustDownloaded(
                    record, image.getData(), url, portaroUserIdProvider.get());
        } else {
            throw new CoverSearchException(record, service,"noCover");
        }
    }

}
