/*
 * Supplies the file-creation step for chunked uploads written to a JVM temp file. The base class
 * writes the chunks and then calls createFile when the upload is finished. Here the whole temp
 * file is read into a byte array and turned into a new in-memory file in the target directory,
 * which the base class then saves.
 */
package cz.sollania.portaro.file.web;

import cz.sollania.portaro.commons.io.JavaTempFileService;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFileCreator;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;

import java.io.IOException;
import java.nio.file.Files;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Chunks go to a temp file of the JVM; on finish its data are read and saved like an ordinary upload.
 */
public class ByteArrayChunkedFileUploadService extends TempFileChunkedFileUploadService<JavaTempFileService.JavaTempFile> {

    /**
     * Turns the bytes, filename, directory and creator id into a not yet saved file.
     */
    @NonNull private final ByteArrayLoadedIdentifiedFileCreator byteArrayLoadedIdentifiedFileCreator;

    public ByteArrayChunkedFileUploadService(@NonNull JavaTempFileService javaTempFileService,
                                             @NonNull TransactionTemplate transactionTemplate,
                                             @NonNull DirectoryLoader directoryLoader,
                                             @NonNull ByteArrayLoadedIdentifiedFileCreator byteArrayLoadedIdentifiedFileCreator,
                                             @NonNull Saver<IdentifiedFileSaveCommand, IdentifiedFile> fileSaver) {
        // The base class keeps the state of uploads in progress and runs the save in a
        // transaction.
        super(javaTempFileService, transactionTemplate, directoryLoader, fileSaver);
        this.byteArrayLoadedIdentifiedFileCreator = byteArrayLoadedIdentifiedFileCreator;
    }

    @Override
    protected @NonNull IdentifiedFile createFile(JavaTempFileService.@NonNull JavaTempFile tmpFile, @NonNull String filename, @NonNull Directory directory, @Nullable Integer creatorId) throws IOException {
        // The data are read here in full because the base class cleans up the temp file right
        // after saving, so the file must not depend on the temp path afterwards; a whole upload
        // therefore has to fit in the heap.
        return byteArrayLoadedIdentifiedFileCreator.create(filename, Files.readAllBytes(tmpFile.getPath()), directory, creatorId);
    }
}
