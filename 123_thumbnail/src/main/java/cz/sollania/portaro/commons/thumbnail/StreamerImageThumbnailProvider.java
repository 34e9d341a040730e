/*
 * Uses the stored bytes of an image file unchanged as its thumbnail. supports accepts files with
 * the IMAGE view form, and getThumbnail loads the whole file into memory through the streamer and
 * wraps it as ImageData.
 */
package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.file.IdentifiedFile;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The thumbnail of an image file is the image itself (to be scaled by a wrapping provider).
 */
@RequiredArgsConstructor
public class StreamerImageThumbnailProvider implements ThumbnailProvider {

    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return file.hasForm(FileViewForm.IMAGE);
    }

    @Override
    public @NonNull ImageData getThumbnail(@NonNull IdentifiedFile file) {
        // A file without an id fails here with a NullPointerException.
        byte[] data = FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, Objects.requireNonNull(file.getId()));
        ImageData image = ImageData.ofBytes(data);
        // Bytes that do not decode are rejected here, with the file's id and name, so they never
        // reach a resizer or a cache.
        if (!image.isValid()) {
            throw new IllegalStateException("File %s (%s) is not a readable image".formatted(file.getId(), file.getFilename()));
        }
        return image;
    }
}
