/*
 * Supplies the file-creation step for chunked uploads whose temp file lies in the local filesystem
 * service. The base class writes the chunks and calls createFile when the upload is finished. Here
 * the temp file is persisted into the blob directory, and the file is created from the resulting
 * path instead of from loaded bytes, so the data are never read into memory.
 */
package cz.sollania.portaro.file.web;

import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.FilepathLoadedIdentifiedFileFromValidFsFileCreator;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;

import java.io.IOException;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Chunks go to a temp file in the blob directory; on finish it is moved among the blobs and only its path is saved.
 */
public class FilePathChunkedFileUploadService extends TempFileChunkedFileUploadService<LocalFilesystemService.FsTmpFile> {

    /**
     * Builds a not yet saved file that refers to an existing file on the filesystem by its path.
     */
    @NonNull private final FilepathLoadedIdentifiedFileFromValidFsFileCreator filepathLoadedIdentifiedFileCreator;

    public FilePathChunkedFileUploadService(@NonNull LocalFilesystemService localFilesystemService,
                                            @NonNull TransactionTemplate transactionTemplate,
                                            @NonNull DirectoryLoader directoryLoader,
                                            @NonNull FilepathLoadedIdentifiedFileFromValidFsFileCreator filepathLoadedIdentifiedFileCreator,
                                            @NonNull Saver<IdentifiedFileSaveCommand, IdentifiedFile> fileSaver) {
        // The base class keeps the state of uploads in progress and runs the save in a
        // transaction.
        super(localFilesystemService, transactionTemplate, directoryLoader, fileSaver);
        this.filepathLoadedIdentifiedFileCreator = filepathLoadedIdentifiedFileCreator;
    }

    @Override
    protected @NonNull IdentifiedFile createFile(LocalFilesystemService.@NonNull FsTmpFile tmpFile, @NonNull String filename, @NonNull Directory directory, @Nullable Integer creatorId) throws IOException {
        // The temp file is persisted before the file is created, so the path handed to the creator
        // is the persisted one; the base class calls its temp-file cleanup afterwards for the same
        // handle.
        return filepathLoadedIdentifiedFileCreator.create(tmpFile.persistIntoBlobDir(), filename, directory, creatorId);
    }
}
