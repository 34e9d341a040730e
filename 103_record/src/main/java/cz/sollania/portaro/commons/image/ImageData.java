package cz.sollania.portaro.commons.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Data obrázku (např. staženého); platná jsou, pokud je lze přečíst jako obrázek.
 */
public class ImageData {

    private final byte @NonNull [] data;
    @Nullable private BufferedImage image;
    private boolean decoded;

    private ImageData(byte @NonNull [] data) {
        this.data = data;
    }

    public static ImageData ofBytes(byte @NonNull [] data) {
        return new ImageData(data);
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Neprázdná data, která ImageIO umí přečíst jako obrázek s nenulovými rozměry.
     */
    public boolean isValid() {
        BufferedImage img = decode();
        return img != null && img.getWidth() > 0 && img.getHeight() > 0;
    }

    /**
     * @throws IllegalStateException pokud data nejsou obrázek
     */
    public BufferedImage toBufferedImage() {
        BufferedImage img = decode();
        if (img == null) {
            throw new IllegalStateException("Data (%s B) are not a readable image".formatted(data.length));
        }
        return img;
    }

    private synchronized @Nullable BufferedImage decode() {
        if (!decoded) {
            decoded = true;
            if (data.length > 0) {
                try {
                    image = ImageIO.read(new ByteArrayInputStream(data));
                } catch (IOException e) {
                    // data ImageIO fails to read (e.g. broken off) are no image, as data it does not know
                    image = null;
                }
            }
        }
        return image;
    }
}
