/*
 * Converts between raw bytes and BufferedImage through ImageIO. Reading accepts any format ImageIO
 * knows, while writing always produces DEFAULT_FORMAT. The two methods share no state, and they
 * report failures as unchecked exceptions, so callers need no IOException handling.
 */
package cz.sollania.portaro.commons.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import lombok.NonNull;

public class ImageUtils {

    public static final String DEFAULT_FORMAT = "jpg";

    /**
     * Přečte obrázek z dat v některém z formátů, které zná ImageIO.
     */
    public static BufferedImage createImageFromBytes(byte @NonNull [] data) {
        try {
            // ImageIO.read returns null rather than throwing when no installed reader recognizes
            // the data, so that case is turned into an IllegalArgumentException here.
            BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (image == null) {
                throw new IllegalArgumentException("Data (%s bytes) are not an image of known format".formatted(data.length));
            }
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Zapíše obrázek jako JPEG; průhlednost (alfa kanál) ani 16bitovou šeď JPEG neumí, takový obrázek se nejdříve převede na RGB.
     */
    public static byte[] extractDataFromImage(@NonNull BufferedImage image) {
        BufferedImage rgbImage = image;
        // Images with alpha, of custom type or 16-bit gray are redrawn into a new TYPE_INT_RGB
        // image of the same size; every other image is written as it is.
        if (image.getColorModel().hasAlpha() || image.getType() == BufferedImage.TYPE_CUSTOM || image.getType() == BufferedImage.TYPE_USHORT_GRAY) {
            rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            var g = rgbImage.createGraphics();
            try {
                // Passing WHITE as the background makes transparent pixels come out white instead
                // of the black of the freshly created, zero-filled RGB raster.
                g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
            } finally {
                g.dispose();
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // ImageIO.write reports a missing writer by returning false, not by throwing.
            if (!ImageIO.write(rgbImage, DEFAULT_FORMAT, out)) {
                throw new IllegalStateException("No image writer for " + DEFAULT_FORMAT);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

}
