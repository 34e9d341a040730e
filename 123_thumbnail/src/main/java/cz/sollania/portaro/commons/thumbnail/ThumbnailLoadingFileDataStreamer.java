/*
 * Serves thumbnails through the file streaming interface. streamData loads the file by id, has the
 * provider make its thumbnail on every call and streams those bytes under a name ending in .jpg.
 * The requested range applies to the thumbnail bytes, not to the original file.
 */
package cz.sollania.portaro.commons.thumbnail;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.IdentifiedFile;

import jakarta.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Streams the thumbnail of a file (as a JPEG image named after the file), made by the thumbnail
 * provider.
 */
@RequiredArgsConstructor
public class ThumbnailLoadingFileDataStreamer implements FileDataStreamer {

    @NonNull private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    @NonNull private final ThumbnailProvider thumbnailProvider;

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        IdentifiedFile file = identifiedFileLoader.getById(id);
        byte[] thumbnail = thumbnailProvider.getThumbnail(file).getData();
        // The name drops only the last extension: "scan.tiff" gives "scan.jpg" and "a.b.pdf" gives
        // "a.b.jpg". ".hidden", with its dot at 0, gives ".hidden.jpg", and a null filename with
        // id 42 gives "42.jpg".
        String name = file.getFilename() == null ? String.valueOf(id) : file.getFilename();
        int dot = name.lastIndexOf('.');
        FileStreamConsumer.streamBytes(streamConsumer, (dot > 0 ? name.substring(0, dot) : name) + ".jpg", thumbnail, range);
    }
}
