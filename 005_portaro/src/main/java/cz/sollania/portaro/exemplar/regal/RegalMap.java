package cz.sollania.portaro.exemplar.regal;

import cz.sollania.portaro.commons.object.Identified;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Map of a shelf (regal) placement: an id chosen by the user (the value of the exemplar property
 * the placement is looked up by), an information text and an optional map image.
 */
@Getter
public class RegalMap implements Identified<String> {

    @NonNull
    private final String id;

    @Setter
    @Nullable
    private String information;

    private final byte @Nullable [] map;

    public RegalMap(@NonNull String id, @Nullable String information, byte @Nullable [] map) {
        this.id = id;
        this.information = information;
        this.map = map;
    }

    /**
     * Text shown for the map: the information text, or the id when there is none.
     */
    public @NonNull String getText() {
        return information == null || information.isBlank() ? id : information;
    }

    public @Nullable Integer getMapWidth() {
        BufferedImage image = readImage();
        return image == null ? null : image.getWidth();
    }

    public @Nullable Integer getMapHeight() {
        BufferedImage image = readImage();
        return image == null ? null : image.getHeight();
    }

    private @Nullable BufferedImage readImage() {
        if (map == null || map.length == 0) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(map));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        return "RegalMap " + id;
    }
}
