/*
 * Caches the thumbnails a wrapped provider makes, keyed by file id. getThumbnail first loads the
 * stored bytes and returns them if they decode as an image whose height equals the currently
 * provided height. When the entry is missing, unreadable or the wrong size, it asks the target,
 * saves the result and then returns it. supports is passed straight to the target.
 */
package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.IdentifiedData;
import cz.sollania.portaro.file.IdentifiedFile;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Gives the stored thumbnail of a file when there is one of the expected height; otherwise makes it
 * with the target and stores it.
 */
@Slf4j
@RequiredArgsConstructor
public class CachingThumbnailProvider implements ThumbnailProvider {

    @NonNull private final ThumbnailProvider target;
    @NonNull private final ByIdLoadable<byte[], Long> cachedThumbnailLoader;
    @NonNull private final Saver<IdentifiedData<byte[]>, ?> cachedThumbnailSaver;
    @NonNull private final Provider<@NonNull Integer> heightProvider;

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return target.supports(file);
    }

    @Override
    public @NonNull ImageData getThumbnail(@NonNull IdentifiedFile file) {
        // A file without an id has no key to cache under, so it fails here with a
        // NullPointerException before anything is loaded.
        Long fileId = Objects.requireNonNull(file.getId(), "Thumbnail of a file not stored yet");
        try {
            ImageData cached = ImageData.ofBytes(cachedThumbnailLoader.getById(fileId));
            // The height is compared with the current value, so changing the configured height
            // makes older entries stale: a stored image 200 px high is made again when 300 is
            // expected.
            if (cached.isValid() && cached.toBufferedImage().getHeight() == heightProvider.get()) {
                return cached;
            }
            log.debug("Stored thumbnail of file {} is not a valid image of height {}, making it again", fileId, heightProvider.get());
        } catch (ItemNotFoundException e) {
            log.debug("No stored thumbnail of file {}", fileId);
        }
        // If the target throws, nothing is saved and the exception reaches the caller.
        ImageData thumbnail = target.getThumbnail(file);
        cachedThumbnailSaver.save(IdentifiedData.of(fileId, thumbnail.getData()));
        return thumbnail;
    }
}
