package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Loads the whole data of a file by its id through a {@link FileDataStreamer} into memory.
 */
@RequiredArgsConstructor
public class StreamerFileBytesLoader implements ByIdLoadable<byte[], Long> {

    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public byte[] getById(@NonNull Long id) throws ItemNotFoundException {
        return FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, id);
    }
}
