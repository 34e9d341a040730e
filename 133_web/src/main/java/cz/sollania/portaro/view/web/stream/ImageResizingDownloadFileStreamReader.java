/*
 * Streams a download through the parent reader, resizing images on the way. When the filename
 * marks an image, the whole input is decoded, resized by the injected resizer to the optional
 * width and height, and both the stream and the size are replaced with the resized bytes. The
 * response's content length is then set before the parent writes the data.
 */
package cz.sollania.portaro.view.web.stream;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.image.ImageResizer;
import cz.sollania.portaro.commons.image.ImageUtils;
import cz.sollania.portaro.commons.io.DownloadFileStreamReader;

import jakarta.servlet.http.HttpServletResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Třída pro stream s možností zmenšit obrázek podle zadané šířky nebo výšky
 * pomocí třídy {@link cz.sollania.portaro.commons.image.ImageResizer}
 */
@Deprecated
public class ImageResizingDownloadFileStreamReader extends DownloadFileStreamReader {

    @NonNull
    private final ImageResizer imageResizer;

    /**
     * Passed to the resizer as given, including null.
     */
    @Nullable
    private final Integer width;

    @Nullable
    private final Integer height;

    public ImageResizingDownloadFileStreamReader(
        @NonNull HttpServletResponse response,
        @NonNull ImageResizer imageResizer,
        @Nullable Integer width,
        @Nullable Integer height) {
        super(response);
        this.imageResizer = imageResizer;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void streamInternal(
            String filename,
            @Nullable
            Long size,
            InputStream inputStream,
            OutputStream outputStream) {
        // Non-image files pass through unchanged and keep the size the caller gave.
        if (ImageUtils.isImage(filename)) {
            BufferedImage bi = ImageUtils.createImageFromStream(inputStream);
            var compressedImage = imageResizer.resize(
                ImageData.createFromImageWithFilename(bi, filename),
                width,
                height
            );
            // The resized image is held fully in memory and streamed from there instead of the
            // original input.
            inputStream = new ByteArrayInputStream(compressedImage.getData());
            // The size must describe the resized bytes, or the Content-Length header would state
            // the original file's length.
            size = (long)compressedImage.getLength();
        }

        // A null or non-positive size, for example 0, leaves the header unset.
        if (Objects.nonNull(size) && size > 0) {
            response.setContentLengthLong(size);
        }

        super.streamInternal(filename, size, inputStream, outputStream);
    }

}
