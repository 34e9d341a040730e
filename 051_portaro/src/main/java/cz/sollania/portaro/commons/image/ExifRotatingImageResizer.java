/*
 * Wraps another resizer and first turns JPEG images upright. readOrientation walks the JPEG
 * segments to the Exif one and hands its TIFF part to readTiffOrientation. For values 2 to 8,
 * transform redraws the decoded image with the matching flip or rotation, and the redrawn image is
 * encoded again before it goes to the target. Read errors are rethrown, or are logged and treated
 * as orientation 1 when failOnInvalidExif is false.
 */
package cz.sollania.portaro.commons.image;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Turns a JPEG image upright according to its EXIF orientation (tag 0x0112 in IFD0 of the APP1
 * Exif segment) before the target resizer scales it. Images without the orientation are resized as
 * they are.
 */
@Slf4j
@RequiredArgsConstructor
public class ExifRotatingImageResizer implements ImageResizer {

    private static final int ORIENTATION_TAG = 0x0112;

    @NonNull private final ImageResizer target;

    /** When false, an unreadable EXIF segment is only logged and the image is resized as it is. */
    private final boolean failOnInvalidExif;

    @Override
    public ImageData resize(@NonNull ImageData image, @Nullable Integer width, @Nullable Integer height) {
        int orientation;
        try {
            // A truncated or malformed TIFF block makes ByteBuffer throw
            // IndexOutOfBoundsException, a RuntimeException, so it ends up in this catch.
            orientation = readOrientation(image.getData());
        } catch (RuntimeException e) {
            if (failOnInvalidExif) {
                throw e;
            }
            log.warn("Unreadable EXIF orientation of image, resizing without rotation", e);
            orientation = 1;
        }
        // Orientation 1 and any value outside 2 to 8 pass the original image through without
        // decoding it.
        if (orientation <= 1 || orientation > 8) {
            return target.resize(image, width, height);
        }
        BufferedImage upright = transform(image.toBufferedImage(), orientation);
        return target.resize(ImageData.ofBytes(ImageUtils.extractDataFromImage(upright)), width, height);
    }

    /**
     * EXIF orientation 1-8, 1 when the data is no JPEG or has no orientation.
     */
    static int readOrientation(byte[] data) {
        if (data.length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) {
            return 1;
        }
        int pos = 2;
        // Each segment starts with 0xFF, a marker byte and a two-byte big-endian length that
        // counts itself but not the marker. The next segment therefore lies 2 + length further on:
        // a segment at 2 with length 16 is followed by one at 20.
        while (pos + 4 <= data.length && (data[pos] & 0xFF) == 0xFF) {
            int marker = data[pos + 1] & 0xFF;
            int length = ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
            if (marker == 0xDA || marker == 0xD9) {
                return 1;
            }
            int segmentStart = pos + 4;
            // The length check keeps the whole segment inside the data. The 4 letters "Exif" are
            // followed by two more bytes, so the TIFF block starts 6 bytes in. It spans length
            // minus the 2 length bytes minus those 6, that is length - 8.
            if (marker == 0xE1 && length >= 8 && segmentStart + length - 2 <= data.length
                    && new String(data, segmentStart, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("Exif")) {
                return readTiffOrientation(ByteBuffer.wrap(data, segmentStart + 6, length - 8).slice());
            }
            pos += 2 + length;
        }
        return 1;
    }

    private static int readTiffOrientation(ByteBuffer tiff) {
        // slice makes every offset below relative to the start of the TIFF block; 0x4949 there
        // selects little-endian, and any other value selects big-endian.
        tiff.order(tiff.getShort(0) == 0x4949 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int ifdOffset = tiff.getInt(4);
        int entries = tiff.getShort(ifdOffset) & 0xFFFF;
        for (int i = 0; i < entries; i++) {
            // IFD0 holds a two-byte entry count followed by 12-byte entries; the tag sits at
            // offset 0 of an entry and a short value at offset 8.
            int entry = ifdOffset + 2 + i * 12;
            if ((tiff.getShort(entry) & 0xFFFF) == ORIENTATION_TAG) {
                return tiff.getShort(entry + 8) & 0xFFFF;
            }
        }
        return 1;
    }

    private static BufferedImage transform(BufferedImage image, int orientation) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Orientations 5 to 8 swap the canvas width and height. With 6, a 400x300 image becomes
        // 300x400, and translate(h, 0) after the quarter turn maps point (x, y) to (h - y, x),
        // which lies inside that canvas.
        boolean swapsSides = orientation >= 5;
        AffineTransform t = new AffineTransform();
        switch (orientation) {
            case 2 -> { t.translate(w, 0); t.scale(-1, 1); }
            case 3 -> { t.translate(w, h); t.rotate(Math.PI); }
            case 4 -> { t.translate(0, h); t.scale(1, -1); }
            case 5 -> { t.rotate(-Math.PI / 2); t.scale(-1, 1); }
            case 6 -> { t.translate(h, 0); t.rotate(Math.PI / 2); }
            case 7 -> { t.scale(-1, 1); t.translate(-h, 0); t.translate(0, w); t.rotate(3 * Math.PI / 2); }
            case 8 -> { t.translate(0, w); t.rotate(3 * Math.PI / 2); }
            default -> { }
        }
        BufferedImage result = new BufferedImage(swapsSides ? h : w, swapsSides ? w : h, image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        try {
            g.drawImage(image, t, null);
        } finally {
            g.dispose();
        }
        return result;
    }
}
