package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Loads the whole data of a file by its id through a {@link FileDataStreamer} as UTF-8 text.
 */
@RequiredArgsConstructor
public class StreamerFileTextLoader implements ByIdLoadable<String, Long> {

    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public String getById(@NonNull Long id) throws ItemNotFoundException {
        return FileDataStreamerHelper.loadDataToString(fileDataStreamer, id);
    }
}
