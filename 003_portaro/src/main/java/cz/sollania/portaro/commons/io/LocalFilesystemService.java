/*
 * Stores uploaded binary objects as plain files under a configured root directory, keyed by a
 * 36-character UUID string and sharded into data/xx/yy/zz subdirectories built from its first six
 * characters. New content is written into the tmp directory first and then moved to its data
 * location, either at once by save or later through FsTmpFile.persistIntoBlobDir after
 * createTmpFile. Removal can go through a to_delete directory that mirrors the data layout; files
 * there are either moved back or purged, and cleanupEmptyDirs prunes the empty directories left
 * behind. The root is read from a provider on each call, and several modifying methods first check
 * a flag from a second provider.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.object.Asserter;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.PathUtil;
import cz.sollania.portaro.id.UuidGenerator;

import jakarta.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

/**
 * Implements storage mechanism in local filesystem.
 * "Blob" in this services's methods's names denotes "binary large object", used
 * in the sense "File uploaded by user".
 * For blob files names, we use {@code uuid}, non-extended, filename.
 */
@Slf4j
public class LocalFilesystemService implements FilesystemService, TempFileService<LocalFilesystemService.FsTmpFile> {

    /**
     * Names of the subdirectories of the blob root: data holds stored blobs, tmp holds files still
     * being written, and to_delete holds blobs staged for removal in the same relative layout as
     * data.
     */
    public static final String DATA_DIR = "data";
    public static final String TEMP_DIR = "tmp";
    public static final String TO_DELETE_DIR = "to_delete";
    /**
     * Queried anew by getBlobDir on every call, so a configuration change is seen by the next
     * operation; most methods read it once into a local so that one operation works against a
     * single root.
     */
    @NonNull
    private final Provider<@NonNull BlobDir> blobDirProvider;
    @NonNull
    private final Provider<@NonNull Boolean> blobDirModificationEnabledProvider;
    /**
     * Built from the modification-flag provider and run at the start of save, deleteBlob,
     * moveToToDeleteDir, moveAllToDeleteToData and createTmpFile; its type says it fails with a
     * FeatureNotEnabledException.
     */
    @NonNull
    private final Asserter<? extends FeatureNotEnabledException> blobDirModificationEnabledAsserter;

    public LocalFilesystemService(@NonNull Provider<@NonNull BlobDir> blobDirProvider, @NonNull Provider<@NonNull Boolean> blobDirModificationEnabledProvider) {
        this.blobDirProvider = blobDirProvider;
        this.blobDirModificationEnabledProvider = blobDirModificationEnabledProvider;
        // The asserter reads the same Boolean provider with an identity mapping, so it and
        // isModifiable consult one flag.
        blobDirModificationEnabledAsserter = blobDirModificationEnabledProvider.toEnabledAsserter(x -> x, "Blob storage modification", null);
    }

    private Path getBlobDir() {
        return blobDirProvider.get().path();
    }

    /**
     * @return true when writing/modifying blob storage is enabled, false otherwise.
     */
    public boolean isModifiable() {
        return blobDirModificationEnabledProvider.get();
    }

    /**
     * Resolve provided relativeFilePath against the blobDir.
     *
     * @return new LocalFsFile, containing absoluteFilePath.
     */
    @NonNull
    public LocalFsFile getFile(@NonNull String relativeFilePath) throws IllegalStateException {
        // The relative path is normalized before being resolved, and nothing here checks that the
        // file exists, unlike getValidatedFile.
        final Path blobDir = getBlobDir();
        Path res = blobDir.resolve(PathUtil.normalize(relativeFilePath));
        return new LocalFsFile(res, blobDir);
    }

    /**
     * Resolve provided relativeFilePath against the blobDir.
     *
     * @return new LocalValidFsFile, containing absoluteFilePath.
     * @throws ItemNotFoundException when the resolved file does not exist.
     */
    @NonNull
    public LocalValidFsFile getValidatedFile(@NonNull String relativeFilePath) throws IllegalStateException, ItemNotFoundException {
        // Same resolution as getFile, but the LocalValidFsFile constructor throws
        // ItemNotFoundException when nothing exists at the resolved path.
        final Path blobDir = getBlobDir();
        Path res = blobDir.resolve(PathUtil.normalize(relativeFilePath));
        return new LocalValidFsFile(res, blobDir);
    }

    /**
     * Resolves like getFile without any existence check, wrapping the path as a temporary file
     * whose name is expected to begin with a 36-character UUID.
     */
    @NonNull
    public FsTmpFile getTmpFile(@NonNull String relativeFilePath) throws IllegalStateException, ItemNotFoundException {
        final Path blobDir = getBlobDir();
        Path res = blobDir.resolve(PathUtil.normalize(relativeFilePath));
        return new FsTmpFile(res, blobDir);
    }


    /**
     * Shards by the first three character pairs of the UUID; for example, a UUID starting 3f2a9c
     * yields blobDir/data/3f/2a/9c, and callers then append the full UUID as the file name. A
     * string shorter than six characters makes substring throw.
     */
    private static Path addUuidSubdirectories(Path blobDir, String uuid) {
        Path relPath = blobDir.getFileSystem().getPath(DATA_DIR, uuid.substring(0, 2), uuid.substring(2, 4), uuid.substring(4, 6));
        return blobDir.resolve(relPath);
    }

    @Override
    @NonNull
    @Deprecated
    public String storeBlob(@NonNull final InputStream is, @NonNull final String uuid) throws IllegalStateException, FeatureNotEnabledException, IOException {
        // Returns only the relative path, for example data/3f/2a/9c/ followed by the full UUID.
        return save(is, uuid).getBlobDirRelativeFilePath();
    }

    @Override
    @NonNull
    public LocalValidFsFile save(@NonNull final InputStream is) throws IllegalStateException, FeatureNotEnabledException, IOException {
        // Delegates with a freshly generated random UUID string as the file name.
        return save(is, UuidGenerator.forRandomString());
    }

    @Override
    @NonNull
    public LocalValidFsFile save(@NonNull final InputStream is, @NonNull final String uuid) throws IllegalStateException, FeatureNotEnabledException, IOException {
        // Fails before touching the filesystem when modification is disabled.
        blobDirModificationEnabledAsserter.run();

        final Path blobDir = getBlobDir();

        Path targetDirPath = LocalFilesystemService.addUuidSubdirectories(blobDir, uuid);
        Path absNewFilePath = targetDirPath.resolve(uuid);
        // An existing blob under this UUID is never overwritten; the call fails with
        // FileAlreadyExistsException instead.
        if (Files.exists(absNewFilePath)) {
            throw new FileAlreadyExistsException(absNewFilePath.toString());
        }

        // Content goes into tmp first, so the data directory receives the file only through the
        // move after the copy succeeded.
        final Path tmpDir = mkTempDir(blobDir);

        Path tmpFilePath = tmpDir.resolve(uuid);
        try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(tmpFilePath))) {
            // copyLarge copies the whole input; the target directories are created only after that
            // succeeds.
            IOUtils.copyLarge(is, os);
            Files.createDirectories(targetDirPath);
            // Without options the move fails if the target appeared in the meantime, which lands
            // in the catch below.
            Files.move(tmpFilePath, absNewFilePath);
        } catch (Exception e) {
            // Removes the partial temp file on any failure; a failure of that delete is swallowed
            // so that the original exception is rethrown unchanged.
            try {
                Files.delete(tmpFilePath);
            } catch (Exception ex) {
                //ignore
            }
            throw e;
        }
        // Constructing LocalValidFsFile checks once more that the moved file exists.
        return new LocalValidFsFile(absNewFilePath, blobDir);
    }

    @NonNull
    public InputStream getInputStream(@NonNull LocalValidFsFile file, @Nullable AbsoluteRangeBytes range) throws IOException {
        // With a null range PartialInputStream.wrap returns the raw stream, so the result matches
        // the unranged overload.
        return new BufferedInputStream(PartialInputStream.wrap(Files.newInputStream(file.path), range));
    }

    @NonNull
    public InputStream getInputStream(@NonNull LocalValidFsFile file) throws IOException {
        return new BufferedInputStream(Files.newInputStream(file.path));
    }

    public void deleteBlob(@NonNull LocalFsFile file) throws FeatureNotEnabledException, NoSuchFileException, IOException {
        blobDirModificationEnabledAsserter.run();
        // Files.delete throws NoSuchFileException when the file is already gone, which
        // deleteBlobQuietly relies on.
        Files.delete(file.path);
    }

    /**
     * @return true when the delete operation was successful or when a file didn't exist in the first place.
     */
    public boolean deleteBlobQuietly(@NonNull LocalFsFile file) throws FeatureNotEnabledException {
        // A FeatureNotEnabledException from deleteBlob is not caught here and still propagates.
        try {
            deleteBlob(file);
            return true;
        } catch (NoSuchFileException e) {
            // NoSuchFileException is a subtype of IOException, so it must be caught first; a file
            // that is already missing counts as success.
            return true;
        } catch (IOException e) {
            // For any other I/O failure, the result depends on whether the file is gone
            // afterwards.
            return !Files.exists(file.path);
        }
    }

    public void moveToToDeleteDir(@NonNull LocalValidFsFile file) throws IOException, FeatureNotEnabledException {
        blobDirModificationEnabledAsserter.run();
        final Path toDeleteDir = getBlobDir().resolve(TO_DELETE_DIR);
        Files.createDirectories(toDeleteDir);
        // The blob's path below data is mirrored below to_delete, for example data/3f/2a/9c/X
        // moves to to_delete/3f/2a/9c/X, so moveAllToDeleteToData can put it back in place.
        Path targetPath = toDeleteDir.resolve(getBlobDir().resolve(DATA_DIR).relativize(file.path));
        Files.createDirectories(targetPath.getParent());
        // Files.move without options fails if the same path already exists in to_delete.
        Files.move(file.path, targetPath);
    }

    /**
     * SneakyThrows lets checked IOExceptions escape even though the method declares none.
     */
    @SneakyThrows
    public void moveAllToDeleteToData() {
        blobDirModificationEnabledAsserter.run();

        Path dataDir = getBlobDir().resolve(DATA_DIR);
        // Both directories are created when missing, so walking an absent to_delete finds nothing
        // instead of failing.
        Files.createDirectories(dataDir);
        Path toDeleteDir = getBlobDir().resolve(TO_DELETE_DIR);
        Files.createDirectories(toDeleteDir);

        try (Stream<Path> paths = Files.walk(toDeleteDir)) {
            // Only regular files are moved; the emptied directories stay behind for
            // cleanupEmptyDirs.
            paths.filter(Files::isRegularFile)
                    .forEach(path -> {
                        Path relativePath = toDeleteDir.relativize(path);
                        Path target = dataDir.resolve(relativePath);
                        try {
                            Files.createDirectories(target.getParent());
                            // Restoring replaces any blob already present at the same data path.
                            Files.move(path, target, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            // The forEach lambda cannot throw a checked exception, so the
                            // IOException is wrapped, which stops the remaining moves.
                            throw new RuntimeException(e);
                        }
                    });
        }
    }

    /**
     * workDir is resolved against the blob root, for example data or to_delete.
     */
    public void cleanupEmptyDirs(@NonNull String workDir) throws IOException {
        final Path rootDir = getBlobDir().resolve(workDir);
        try (Stream<Path> paths = Files.walk(rootDir)) {
            // Reverse path order visits descendants before their ancestors, so a directory whose
            // only subdirectories were just deleted is already empty when reached and is removed
            // in the same pass.
            paths.filter(Files::isDirectory)
                    .sorted(Comparator.reverseOrder())
                    .forEach(dir -> {
                        try (Stream<Path> children = Files.list(dir)) {
                            // The root itself is kept, and only directories with no entries at all
                            // are deleted.
                            if (children.findAny().isEmpty() && !dir.equals(rootDir) && dir.startsWith(rootDir)) { // Extra safety
                                Files.delete(dir);
                            }
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
        }
    }

    public void deleteFilesFromToDeleteDir() throws IOException {
        final Path blobDir = getBlobDir();
        Path toDeleteDir = blobDir.resolve(TO_DELETE_DIR);
        // A missing or non-directory to_delete fails with FileNotFoundException rather than being
        // created.
        if (!Files.exists(toDeleteDir) || !Files.isDirectory(toDeleteDir)) {
            throw new FileNotFoundException("No to_delete directory found: " + toDeleteDir);
        }

        try (Stream<Path> paths = Files.walk(toDeleteDir)) {
            paths.sorted(Comparator.reverseOrder()) // Reverse order to delete files before directories
                    .filter(path -> !path.equals(toDeleteDir))
                    .forEach(path -> {
                        // Assert.state throws IllegalStateException for any walked path outside
                        // to_delete; the to_delete directory itself is filtered out above and
                        // survives.
                        Assert.state(path.startsWith(toDeleteDir), () -> "File path is not within the blob directory: " + path);
                        try {
                            Files.deleteIfExists(path);
                            log.info("Deleted: {}", path);
                        } catch (IOException e) {
                            // The first failure aborts the walk and leaves later entries in place.
                            throw new RuntimeException("Failed to delete: " + path, e);
                        }
                    });
        }
    }

    /**
     * Reads the size from disk on every call.
     */
    public long blobSize(@NonNull LocalValidFsFile file) throws IOException {
        return Files.size(file.path);
    }

    @Override
    @NonNull
    public FsTmpFile createTmpFile(@NonNull UUID id, long size, @NonNull String suffix) throws IOException {
        blobDirModificationEnabledAsserter.run();

        String uuid = id.toString();

        // The 36-character requirement matches the canonical UUID string form, which
        // FsTmpFile.getUuidPart relies on when splitting the file name.
        Assert.isTrue(uuid.length() == 36, () -> "We always suppose that UUID has 36 characters! %s".formatted(uuid));

        final Path blobDir = getBlobDir();

        Path targetDirPath = LocalFilesystemService.addUuidSubdirectories(blobDir, uuid);
        Path absNewFilePath = targetDirPath.resolve(uuid);
        if (Files.exists(absNewFilePath)) {
            throw new FileAlreadyExistsException(absNewFilePath.toString());
        }

        final Path tmpDir = mkTempDir(blobDir);

        // The temp name is the UUID followed by the suffix, for example X.part for suffix .part;
        // findTmpFile later finds it by this prefix.
        Path tmpFilePath = tmpDir.resolve(id + suffix);
        // CREATE_NEW fails if the temp file already exists, and SPARSE asks the filesystem not to
        // allocate the skipped region.
        try (SeekableByteChannel file = Files.newByteChannel(tmpFilePath, Set.of(StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE, StandardOpenOption.SPARSE))) {
            if (size > 0) {
                // Writing one zero byte at size - 1 sets the file length to exactly size; for
                // example, size 1000 writes at offset 999. A size of 0 or less leaves an empty
                // file.
                file.position(size - 1).write(ByteBuffer.wrap(new byte[1]));
            }
        }
        // The file stays in tmp until persistIntoBlobDir moves it to its data location.
        return new FsTmpFile(tmpFilePath, blobDir);
    }

    @Override
    public Optional<FsTmpFile> findTmpFile(@NonNull String uuid) throws IOException {
        Assert.isTrue(uuid.length() == 36, () -> "We always suppose that UUID has 36 characters! %s".formatted(uuid));
        final Path blobDir = getBlobDir();
        final Path tmpDir = resolveTempDir(blobDir);
        // Files.list throws NoSuchFileException when the tmp directory does not exist yet.
        try (Stream<Path> files = Files.list(tmpDir)) {
            List<Path> list = files.toList();
            // Returns the first tmp entry whose name starts with the UUID, whatever suffix follows
            // it.
            return list.stream().filter(f -> f.getFileName().toString().startsWith(uuid)).findFirst().map(f -> new FsTmpFile(f, blobDir));
        }
    }

    @Override
    public void cleanUpTmpFile(@NonNull String uuid) {
        // Lookup and deletion I/O errors are both swallowed, and a missing temp file is a no-op; a
        // UUID of the wrong length still throws from the length assertion in findTmpFile.
        try {
            this.findTmpFile(uuid).map(TmpFile::getPath).ifPresent(f -> {
                try {
                    Files.deleteIfExists(f);
                } catch (IOException ignored) {
                }
            });
        } catch (IOException ignored) {
        }
    }

    private static Path resolveTempDir(Path blobDir) {
        return blobDir.resolve(TEMP_DIR);
    }

    private static Path mkTempDir(Path blobDir) throws IOException {
        // createDirectories returns the directory and succeeds when it already exists.
        return Files.createDirectories(resolveTempDir(blobDir));
    }

    /**
     * Inner, non-static class tying a path to the blob root it was resolved against; the
     * subclasses add an existence check or temp-file handling.
     */
    public sealed class LocalFsFile implements FsFile permits LocalValidFsFile, FsTmpFile {

        @NonNull
        protected final Path path;
        @NonNull
        protected final Path blobDir;

        private LocalFsFile(@NonNull Path path, @NonNull Path blobDir) {
            this.path = path;
            this.blobDir = blobDir;
        }

        private LocalValidFsFile validate() throws ItemNotFoundException {
            return new LocalValidFsFile(path, blobDir);
        }

        /**
         * @return a relative, Unix-like path; so with platform-specific separators converted to {@code '/'}
         */
        @Override
        public String getBlobDirRelativeFilePath() {
            // For example, blobDir/data/3f/2a/9c/X yields data/3f/2a/9c/X.
            return PathUtil.normalize(blobDir.relativize(path).toString());
        }

        @Override
        public long size() throws IOException {
            return Files.size(path);
        }

        @Override
        public String getFilename() {
            return path.getFileName().toString();
        }
    }

    /**
     * Immutable, i.e. accessor is not exposed, data object holding a {@link Path} and provably valid, that is we know
     * we already checked that the file exists.
     */
    public final class LocalValidFsFile extends LocalFsFile {

        /**
         * Existence is checked at conversion time by the subclass constructor and throws
         * ItemNotFoundException when the file is missing.
         */
        public static LocalValidFsFile from(LocalFsFile file) throws ItemNotFoundException {
            return file.validate();
        }

        /**
         * Runs before the super constructor call, so a LocalValidFsFile is never built for a path
         * that was missing at construction time.
         */
        private static Path validate(Path path) {
            if (!Files.exists(path)) {
                throw new ItemNotFoundException(File.class, path.toString());
            }
            return path;
        }

        private LocalValidFsFile(@NonNull Path path, @NonNull Path blobDir) throws ItemNotFoundException {
            super(validate(path), blobDir);
        }

        public InputStream getInputStream(@Nullable AbsoluteRangeBytes range) throws IOException {
            // Delegates to the enclosing service, which opens a new buffered stream on each call.
            return LocalFilesystemService.this.getInputStream(this, range);
        }

        public InputStream getInputStream() throws IOException {
            return LocalFilesystemService.this.getInputStream(this);
        }

        @Override
        public long size() throws IOException {
            return LocalFilesystemService.this.blobSize(this);
        }

        @Override
        public String getFilename() {
            return path.getFileName().toString();
        }

    }

    public final class FsTmpFile extends LocalFsFile implements TmpFile {

        private FsTmpFile(@NonNull Path path, @NonNull Path blobDir) {
            super(path, blobDir);
        }

        @Override
        public Path getPath() {
            return path;
        }

        @Override
        public String getFilename() {
            return path.getFileName().toString();
        }

        @Override
        public String getUuidPart() {
            // Relies on the temp name starting with the 36-character UUID, as createTmpFile builds
            // it; a shorter name makes substring throw.
            return getFilename().substring(0, 36);
        }

        @Override
        public String getSuffixPart() {
            // Everything after the UUID, for example .part, or an empty string when there is no
            // suffix.
            return getFilename().substring(36);
        }

        public long getSize() throws IOException {
            return Files.size(path);
        }

        /**
         * Unlike save, this runs no modification check and no check for an existing target before
         * moving.
         */
        public LocalValidFsFile persistIntoBlobDir() throws IOException {
            String uuid = getUuidPart();

            Path targetDirPath = LocalFilesystemService.addUuidSubdirectories(blobDir, uuid);
            Path absNewFilePath = targetDirPath.resolve(uuid);
            Files.createDirectories(targetDirPath);
            // The file is renamed to the bare UUID, dropping its suffix; Files.move fails if that
            // target already exists, and the returned path is validated again.
            return new LocalValidFsFile(Files.move(path, absNewFilePath), blobDir);
        }
    }

    /**
     * @param path absolute path. Must point to an existing directory.
     */
    public record BlobDir(@NonNull Path path) {

        /**
         * Constructor for string configuration; Path.of parses the value and the compact
         * constructor validates it.
         */
        @SuppressWarnings("unused")
        public BlobDir(String path) {
            this(Path.of(path));
        }

        public BlobDir {
            // Both checks run on every construction and throw IllegalStateException for a relative
            // path or for a path that is not an existing directory.
            Assert.state(path.isAbsolute(), "Ini file.blobDir must be absolute path, but is %s".formatted(path));
            Assert.state(Files.isDirectory(path), "Directory specified in ini file.blobDir must exist and must be a directory!");
        }
    }

}
