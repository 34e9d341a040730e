package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A file with its data: the file by the given loader, its data by the streamer.
 */
@RequiredArgsConstructor
public class LoadedIdentifiedFileLoaderDelegating implements ByIdLoadable<LoadedIdentifiedFile, Long> {

    @NonNull private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public LoadedIdentifiedFile getById(@NonNull Long id) {
        return new ByteArrayLoadedIdentifiedFile(identifiedFileLoader.getById(id), FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, id));
    }
}
