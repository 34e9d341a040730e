package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;

import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;

public interface FilesystemService {

    String storeBlob(@NonNull final InputStream is, @NonNull final String uuid) throws IllegalStateException, FeatureNotEnabledException, IOException;

    FsFile save(@NonNull final InputStream is, @NonNull final String uuid) throws IllegalStateException, FeatureNotEnabledException, IOException;

    FsFile save(@NonNull final InputStream is) throws IllegalStateException, FeatureNotEnabledException, IOException;

    /**
     * A file representation based on the underlying technology.
     */
    interface FsFile {
        /**
         * Returns a path to a blob file. The path is relative to the blob directory (where files are physically stored).
         * You have to join it with the directory location in order to get actual file location.
         */
        String getBlobDirRelativeFilePath();

        /**
         * This may read the filesystem, hence the IOException.
         */
        long size() throws IOException;

        String getFilename();
    }
}
