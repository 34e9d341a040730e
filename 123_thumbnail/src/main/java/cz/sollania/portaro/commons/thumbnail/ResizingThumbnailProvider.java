/*
 * Wraps a provider and hands its thumbnail to the image resizer with a null width and the height
 * read from the height provider; supports is the target's.
 */
package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.image.ImageResizer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.file.IdentifiedFile;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Scales the thumbnail of the target to the provided height (width follows the aspect ratio).
 */
@RequiredArgsConstructor
public class ResizingThumbnailProvider implements ThumbnailProvider {

    @NonNull private final ThumbnailProvider target;
    @NonNull private final ImageResizer imageResizer;
    @NonNull private final Provider<@NonNull Integer> heightProvider;

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return target.supports(file);
    }

    @Override
    public @NonNull ImageData getThumbnail(@NonNull IdentifiedFile file) {
        // The height is read on each call, so a changed configured value applies to the next
        // thumbnail without rebuilding this object.
        return imageResizer.resize(target.getThumbnail(file), null, heightProvider.get());
    }
}
