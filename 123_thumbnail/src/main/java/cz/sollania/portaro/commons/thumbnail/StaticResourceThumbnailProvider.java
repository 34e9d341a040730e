/*
 * Returns one fixed image for every file. The image is read from the resource on each call,
 * decoded, and re-encoded through ImageUtils, the same way the PDF provider encodes its rendered
 * pages.
 */
package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.image.ImageUtils;
import cz.sollania.portaro.file.IdentifiedFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;

/**
 * Gives the same image (a resource, e.g. on the classpath), as JPEG like other thumbnails, as the
 * thumbnail of any file.
 */
@RequiredArgsConstructor
public class StaticResourceThumbnailProvider implements ThumbnailProvider {

    @NonNull private final Resource resource;

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        // Always true, so in a DispatchingThumbnailProvider any provider listed after this one is
        // never chosen.
        return true;
    }

    @Override
    public @NonNull ImageData getThumbnail(@NonNull IdentifiedFile file) {
        try (InputStream in = resource.getInputStream()) {
            ImageData image = ImageData.ofBytes(in.readAllBytes());
            return ImageData.ofBytes(ImageUtils.extractDataFromImage(image.toBufferedImage()));
        } catch (IOException e) {
            // The IOException becomes unchecked, because getThumbnail declares no checked
            // exceptions.
            throw new UncheckedIOException("Cannot read thumbnail image " + resource.getDescription(), e);
        }
    }
}
