package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.file.IdentifiedFile;

import lombok.NonNull;

/**
 * Makes a thumbnail (preview image) of a stored file.
 */
public interface ThumbnailProvider {

    /**
     * Whether this provider can make a thumbnail of the file (e.g. by its type).
     */
    boolean supports(@NonNull IdentifiedFile file);

    @NonNull
    ImageData getThumbnail(@NonNull IdentifiedFile file);
}
