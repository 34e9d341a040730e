/*
 * Sits between a file stream producer and another FileStreamConsumer. It reads the incoming image
 * completely into memory, resizes it to a fixed width or a fixed height with ImageResizer, and
 * passes the resized bytes on under a new file name whose extension is ImageUtils.DEFAULT_FORMAT.
 * The two static factories each fix one dimension and leave the other null.
 */
package cz.sollania.portaro.commons.image;

import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.StreamInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Reads the whole streamed image, resizes it and streams the resized image (JPEG) to the target consumer.
 */
@RequiredArgsConstructor
public class ImageResizingFileStreamConsumer implements FileStreamConsumer {

    @NonNull private final FileStreamConsumer target;
    @NonNull private final ImageResizer imageResizer;
    /**
     * Null means this dimension is not fixed. The factories always set exactly one of width and
     * height.
     */
    @Nullable private final Integer width;
    @Nullable private final Integer height;

    public static ImageResizingFileStreamConsumer ofFixedWidth(@NonNull FileStreamConsumer target, @NonNull ImageResizer imageResizer, int width) {
        return new ImageResizingFileStreamConsumer(target, imageResizer, width, null);
    }

    public static ImageResizingFileStreamConsumer ofFixedHeight(@NonNull FileStreamConsumer target, @NonNull ImageResizer imageResizer, int height) {
        return new ImageResizingFileStreamConsumer(target, imageResizer, null, height);
    }

    @Override
    public void consume(@NonNull StreamInfo streamInfo, @NonNull InputStream stream) {
        byte[] original;
        try {
            // The whole image is held in memory, because the resizer works on the complete byte
            // array and not on a stream.
            original = stream.readAllBytes();
        } catch (IOException e) {
            // The checked read error is rethrown unchecked, because the consume signature declares
            // no checked exception.
            throw new UncheckedIOException(e);
        }
        ImageData resized = imageResizer.resize(ImageData.ofBytes(original), width, height);
        // the resized image is written as JPEG, so it is named so (its content type follows the name)
        int dot = streamInfo.filename().lastIndexOf('.');
        // Only the last extension is replaced. "photo.png" becomes "photo." plus the default
        // format, and "scan" with no dot keeps its name and gets the extension added. Because of
        // dot > 0, a name that begins with its only dot, such as ".png", is kept whole and the
        // extension is appended after it.
        String filename = (dot > 0 ? streamInfo.filename().substring(0, dot) : streamInfo.filename()) + "." + ImageUtils.DEFAULT_FORMAT;
        // Hands the resized bytes to the target as a new stream under the adjusted name.
        FileStreamConsumer.streamBytes(target, filename, resized.getData());
    }
}
