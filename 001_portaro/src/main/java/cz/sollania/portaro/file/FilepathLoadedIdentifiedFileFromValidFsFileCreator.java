/*
 * Builds a header for a file that already lies in the blob directory, taking a new id from the
 * provider and the size from the file on disk. It wraps the header with the blob-relative path.
 * The class saves nothing itself; the caller stores the returned object.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.file.directory.Directory;

import java.io.IOException;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * New file (id from the sequence) whose data already lie in the blob directory; saving it stores only the path.
 */
@RequiredArgsConstructor
public class FilepathLoadedIdentifiedFileFromValidFsFileCreator {

    @NonNull private final Provider<@NonNull Integer> idProvider;
    @NonNull private final TransactionTemplate transactionTemplate;

    public @NonNull FilepathIdentifiedFile create(LocalFilesystemService.@NonNull LocalValidFsFile fsFile, @NonNull String filename, @Nullable Directory directory, @Nullable Integer creatorId) throws IOException {
        // The size is read before the transaction starts, so an IOException here leaves no id
        // drawn.
        long size = fsFile.size();
        FilepathIdentifiedFile file = transactionTemplate.execute(_ -> {
            // The name equals the filename, and category, source, order and access type stay
            // unset. The processing state keeps the header default.
            IdentifiedFileImpl header = new IdentifiedFileImpl(idProvider.get().longValue(), filename, size, creatorId);
            header.setDirectory(directory);
            return new FilepathIdentifiedFileImpl(header, fsFile.getBlobDirRelativeFilePath());
        });
        return Objects.requireNonNull(file);
    }
}
