/*
 * Keeps chunked uploads in progress in an in-memory map from handle to name, size and target
 * directory, alongside a temp file pre-sized by the temp file service. The required order is
 * initChunkFileUpload, then any number of writeTo calls in any order, then one finishWriting.
 * Subclasses only decide how a finished temp file becomes an IdentifiedFile, which is then saved
 * inside a transaction. The map is per instance and not persisted, so a restart or another
 * instance loses every handle.
 */
package cz.sollania.portaro.file.web;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.TempFileService;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Chunked upload into a temp file of the full size (chunks written at their positions); on finish the temp file
 * becomes a stored file. Uploads in progress are known to this instance only.
 */
@RequiredArgsConstructor
abstract class TempFileChunkedFileUploadService<T extends TempFileService.TmpFile> implements ChunkedFileUploadService {

    /**
     * Suffix given to every temp file of an upload.
     */
    public static final String TEMP_FILE_SUFFIX = ".upload";

    /**
     * The size is fixed at start and bounds every chunk written later.
     */
    private record Upload(@NonNull String filename, long size, @NonNull Directory directory) {}

    @NonNull private final TempFileService<T> tempFileService;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final DirectoryLoader directoryLoader;
    @NonNull private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> fileSaver;
    /**
     * A concurrent map, since chunks of one or more uploads can arrive in parallel requests.
     */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    @Override
    public @NonNull String initChunkFileUpload(@NonNull String filename, @NonNull Long fileSize, @NonNull Integer directoryId) throws IOException {
        if (fileSize < 0) {
            throw new IllegalArgumentException("File size must not be negative");
        }
        // The directory is loaded at start, so an unknown directory fails before any temp file
        // exists.
        Directory directory = directoryLoader.getById(directoryId);
        // The handle is a random UUID string, and the same UUID names the temp file, so the file
        // can be found again by the handle.
        String handle = UUID.randomUUID().toString();
        tempFileService.createTmpFile(UUID.fromString(handle), fileSize, TEMP_FILE_SUFFIX);
        // The entry is added only after the temp file is created, so a failed creation leaves no
        // entry.
        uploads.put(handle, new Upload(filename, fileSize, directory));
        return handle;
    }

    @Override
    public void writeTo(@NonNull String chunkedFileHandle, @NonNull BytesRange range, @NonNull ByteBuffer content) throws IOException {
        Upload upload = getUpload(chunkedFileHandle);
        // Without a start the range is a suffix; for example, size 1000 and to 200 give from 800,
        // covering the last 200 bytes.
        long from = range.from().orElseGet(() -> upload.size() - range.to().orElseThrow());
        // For example, size 1000, from 900 and 200 bytes end at 1100 and are rejected before
        // anything is written.
        if (from < 0 || from + content.remaining() > upload.size()) {
            throw new IllegalArgumentException("Chunk %s-%s is out of file size %s".formatted(from, from + content.remaining(), upload.size()));
        }
        T tmpFile = getTmpFile(chunkedFileHandle);
        // WRITE without CREATE or TRUNCATE writes into the existing pre-sized file and leaves the
        // bytes of other chunks in place.
        try (FileChannel channel = FileChannel.open(tmpFile.getPath(), StandardOpenOption.WRITE)) {
            channel.position(from);
            // A single write may take fewer bytes than remain, so it is repeated until the buffer
            // is drained.
            while (content.hasRemaining()) {
                channel.write(content);
            }
        }
    }

    @Override
    public @NonNull IdentifiedFile finishWriting(@NonNull String chunkedFileHandle, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) throws IOException {
        Upload upload = getUpload(chunkedFileHandle);
        T tmpFile = getTmpFile(chunkedFileHandle);
        try {
            // The file is built outside the transaction, and the creator is the active user of the
            // authentication.
            IdentifiedFile file = createFile(tmpFile, upload.filename(), upload.directory(), currentAuth.getActiveUser().getId());
            // The save runs in its own transaction; execute may return null, which requireNonNull
            // below turns into an exception.
            IdentifiedFile saved = transactionTemplate.execute(_ -> fileSaver.save(new IdentifiedFileSaveCommand(file, currentAuth, ctx)));
            // The entry is removed only after a successful save.
            uploads.remove(chunkedFileHandle);
            return Objects.requireNonNull(saved);
        } finally {
            // The temp file is cleaned up whether or not the save succeeded, so a subclass must
            // have taken what it needs from it in createFile.
            tempFileService.cleanUpTmpFile(chunkedFileHandle);
        }
    }

    /**
     * The (not yet saved) file made of the fully written temp file.
     */
    protected abstract @NonNull IdentifiedFile createFile(@NonNull T tmpFile, @NonNull String filename, @NonNull Directory directory, @Nullable Integer creatorId) throws IOException;

    /**
     * An unknown or finished handle fails with ItemNotFoundException.
     */
    private Upload getUpload(String handle) {
        Upload upload = uploads.get(handle);
        if (upload == null) {
            throw new ItemNotFoundException("Chunked upload", handle);
        }
        return upload;
    }

    private T getTmpFile(String handle) throws IOException {
        // The temp file is looked up again on each call, so it must still exist for writes and
        // finishing.
        return tempFileService.findTmpFile(handle).orElseThrow(() -> new ItemNotFoundException("Chunked upload file", handle));
    }
}
