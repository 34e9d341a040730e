/*
 * Pairs with a size-checking target: when the target throws ThumbnailSourceTooLargeException, the
 * same file is handed to the fallback instead.
 */
package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.file.IdentifiedFile;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * For a file too large to make a thumbnail of, gives the fallback's thumbnail instead.
 */
@Slf4j
@RequiredArgsConstructor
public class SizeLimitFallbackingThumbnailProvider implements ThumbnailProvider {

    @NonNull private final ThumbnailProvider target;
    @NonNull private final ThumbnailProvider fallback;

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        // Only the target decides; the fallback's own supports is never asked.
        return target.supports(file);
    }

    @Override
    public @NonNull ImageData getThumbnail(@NonNull IdentifiedFile file) {
        try {
            return target.getThumbnail(file);
        } catch (ThumbnailSourceTooLargeException e) {
            log.debug("Fallback thumbnail used: {}", e.getMessage());
            return fallback.getThumbnail(file);
        }
    }
}
