/*
 * Resizes through imgscalr, choosing its QUALITY or SPEED method by the quality flag and its mode
 * by which dimensions are given; the result is encoded back into ImageData.
 */
package cz.sollania.portaro.commons.image;

import java.awt.image.BufferedImage;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.imgscalr.Scalr;
import org.jspecify.annotations.Nullable;

/**
 * Scales images with imgscalr, in its QUALITY or SPEED mode.
 */
@RequiredArgsConstructor
public class ImageResizerScalr implements ImageResizer {

    private final boolean quality;

    @Override
    public ImageData resize(@NonNull ImageData image, @Nullable Integer width, @Nullable Integer height) {
        if (width == null && height == null) {
            throw new IllegalArgumentException("Width or height of resized image must be given");
        }
        BufferedImage source = image.toBufferedImage();
        Scalr.Method method = quality ? Scalr.Method.QUALITY : Scalr.Method.SPEED;
        BufferedImage resized;
        // With one dimension, that side is fixed and the other follows the aspect ratio; with
        // both, imgscalr keeps the ratio and fits the image within the given box.
        if (width == null) {
            resized = Scalr.resize(source, method, Scalr.Mode.FIT_TO_HEIGHT, height);
        } else if (height == null) {
            resized = Scalr.resize(source, method, Scalr.Mode.FIT_TO_WIDTH, width);
        } else {
            resized = Scalr.resize(source, method, width, height);
        }
        return ImageData.ofBytes(ImageUtils.extractDataFromImage(resized));
    }
}
