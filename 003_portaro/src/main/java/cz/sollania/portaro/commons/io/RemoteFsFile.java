/*
 * Holds the relative path, size and file name of a file kept remotely, and returns them without
 * any filesystem access.
 */
package cz.sollania.portaro.commons.io;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public class RemoteFsFile implements FilesystemService.FsFile {

    @NonNull
    private final String path;
    @NonNull
    private final Long size;
    @NonNull
    @Getter
    private final String filename;

    @Override
    public String getBlobDirRelativeFilePath() {
        return path;
    }

    @Override
    public long size() throws IOException {
        return size;
    }
}
