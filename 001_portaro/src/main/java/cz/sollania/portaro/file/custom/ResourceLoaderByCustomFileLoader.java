/*
 * Loads a custom file by its full id through the given loader and wraps all of its data, read into
 * memory by the streamer, in a byte array resource described by that id.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

/**
 * Custom file (by its id, department/directory/filename) with its data loaded into memory.
 */
@RequiredArgsConstructor
public class ResourceLoaderByCustomFileLoader implements ByIdLoadable<Resource, String> {

    @NonNull private final ByIdOptLoadable<CustomFile, String> customFileLoader;
    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public Resource getById(@NonNull String id) throws ItemNotFoundException {
        // A missing file throws ItemNotFoundException naming the custom file class and the id,
        // rather than giving a resource that does not exist.
        CustomFile customFile = customFileLoader.findById(id)
                .orElseThrow(() -> new ItemNotFoundException(CustomFile.class, id));
        return new ByteArrayResource(FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, customFile.getFileId()), "Custom file " + id);
    }
}
