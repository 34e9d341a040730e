package cz.sollania.portaro.commons.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Scales images with Java2D bilinear interpolation. In quality mode a large reduction is done in
 * steps of at most one half, which keeps thin lines and text readable (like the QUALITY mode of
 * imgscalr).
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
        double scale = Math.min(
                width == null ? Double.MAX_VALUE : (double) width / source.getWidth(),
                height == null ? Double.MAX_VALUE : (double) height / source.getHeight());
        int targetWidth = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int targetHeight = Math.max(1, (int) Math.round(source.getHeight() * scale));
        return ImageData.ofBytes(ImageUtils.extractDataFromImage(scale(source, targetWidth, targetHeight)));
    }

    private BufferedImage scale(BufferedImage source, int targetWidth, int targetHeight) {
        BufferedImage current = source;
        do {
            int stepWidth = quality ? Math.max(targetWidth, current.getWidth() / 2) : targetWidth;
            int stepHeight = quality ? Math.max(targetHeight, current.getHeight() / 2) : targetHeight;
            current = draw(current, stepWidth, stepHeight);
        } while (current.getWidth() != targetWidth || current.getHeight() != targetHeight);
        return current;
    }

    private static BufferedImage draw(BufferedImage source, int width, int height) {
        int type = source.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage result = new BufferedImage(width, height, type);
        Graphics2D g = result.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(source, 0, 0, width, height, null);
        } finally {
            g.dispose();
        }
        return result;
    }
}
