/*
 * Guards a wrapped provider by file size. getThumbnail throws ThumbnailSourceTooLargeException
 * before the target is called when the file exceeds the limit, and otherwise delegates; supports
 * ignores size.
 */
package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.image.ImageData;
import cz.sollania.portaro.file.IdentifiedFile;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.With;

/**
 * Refuses ({@link ThumbnailSourceTooLargeException}) to make a thumbnail of a file larger than the
 * limit (default 50 MB).
 */
@AllArgsConstructor
public class SizeLimitCheckingThumbnailProvider implements ThumbnailProvider {

    public static final long DEFAULT_MAX_FILE_SIZE = FileUtils.mBToB(50);

    @NonNull private final ThumbnailProvider target;
    @With private final long maxFileSize;

    public SizeLimitCheckingThumbnailProvider(@NonNull ThumbnailProvider target) {
        this(target, DEFAULT_MAX_FILE_SIZE);
    }

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return target.supports(file);
    }

    @Override
    public @NonNull ImageData getThumbnail(@NonNull IdentifiedFile file) {
        // The comparison is strictly greater, so a file exactly at the limit is still passed to
        // the target.
        if (file.getSize() > maxFileSize) {
            throw new ThumbnailSourceTooLargeException(file.getId(), file.getSize(), maxFileSize);
        }
        return target.getThumbnail(file);
    }
}
