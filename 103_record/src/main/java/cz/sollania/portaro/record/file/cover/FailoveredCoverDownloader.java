/*
 * Downloads a record's cover image from a URL through the failoverer and turns the outcome into
 * either a new cover file or a cover search exception. The private caller does the download and
 * sorts REST failures into access errors (I/O problems and 5xx responses) and response errors
 * (other HTTP error statuses). getCoverFromUrl then maps response errors by status code, and the
 * service name passed in is carried into each exception it throws.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.image.ImageUtils;
import cz.sollania.portaro.commons.io.ExternalServiceAccessException;
import cz.sollania.portaro.commons.io.ExternalServiceCaller;
import cz.sollania.portaro.commons.io.ExternalServiceException;
import cz.sollania.portaro.commons.io.ExternalServiceResponseException;
import cz.sollania.portaro.commons.io.Failoverer;
import cz.sollania.portaro.file.ImageDownloader;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;

import java.beans.ConstructorProperties;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;

@Slf4j
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"imageDownloader", "failoverer", "coverFactory"}))
public class FailoveredCoverDownloader implements CoverDownloader, Serializable {

    @NonNull
    private final ImageDownloader imageDownloader;

    @NonNull
    private final Failoverer failoverer;

    @NonNull
    private final CoverFactory coverFactory;

    @Override
    @NonNull
    public LoadedFile getCoverFromUrl(@NonNull Record record, @NonNull String service, @NonNull String url) throws CoverSearchException {
        LoadedFile cover;

        log.debug("Downloading cover from {}", url);

        ImageData image;
        try {
            image = failoverer.call(url, new ExternalImageDownloadCaller(imageDownloader));
        } catch (ExternalServiceResponseException e) {
            // Mapping by status: 403 gives a CoverSearchException with key temporaryBlocked, while
            // 400 and 404 give MissingCoverException. Any other status, or a cause that is not a
            // RestClientResponseException, falls through to the connectionProblem error below.
            if (e.getCause() instanceof RestClientResponseException restEx) {
                if (restEx.getStatusCode().isSameCodeAs(HttpStatus.FORBIDDEN)) {
                    throw new CoverSearchException(service, "temporaryBlocked", e);
                } else if (restEx.getStatusCode().isSameCodeAs(HttpStatus.BAD_REQUEST)) {
                    throw new MissingCoverException(service);
                } else if (restEx.getStatusCode().isSameCodeAs(HttpStatus.NOT_FOUND)) {
                    throw new MissingCoverException(service);
                }
            }

            log.warn("Cover download connection problem (document {}, url {})", record.getId(), url);
            throw new CoverSearchException(service, "connectionProblem", e);
        } catch (ExternalServiceException e) {
            log.warn("Cover download connection problem (document {}, url {})", record.getId(), url);
            throw new CoverSearchException(service, "connectionProblem", e);
        }

        // A downloaded but invalid image counts as a missing cover. A valid one is re-encoded from
        // its BufferedImage and stored with the URL as its origin.
        if (image.isValid()) {
            byte[] imageBytes = ImageUtils.extractDataFromImage(image.toBufferedImage());
            cover = coverFactory.createJustDownloaded(record, imageBytes, url);
        } else {
            throw new MissingCoverException(service);
        }
        return cover;
    }

    private static class ExternalImageDownloadCaller implements ExternalServiceCaller<ImageData> {
        @NonNull
        private final ImageDownloader imageDownloader;

        @NonNull
        @Override
        public ImageData call(@NonNull String url) throws ExternalServiceException {
            try {
                return imageDownloader.downloadImage(url);
            } catch (ResourceAccessException e) {
                throw new ExternalServiceAccessException("Rest IO error", e);
            } catch (RestClientResponseException e) {
                // 5xx responses are classed as access errors, like I/O failures. The original
                // exception stays as the cause, so getCoverFromUrl can read its status code.
                if (e.getStatusCode().is5xxServerError()) {
                    throw new ExternalServiceAccessException("Rest server error", e);
                }

                throw new ExternalServiceResponseException("Rest error", e);
            }
        }

        @ConstructorProperties("imageDownloader")
        public ExternalImageDownloadCaller(@NonNull final ImageDownloader imageDownloader) {
            this.imageDownloader = imageDownloader;
        }

    }

}
