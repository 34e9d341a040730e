/*
 * Manages temporary files in one directory, named by a 36-character UUID followed by a suffix.
 * Files are created at a requested size, found by UUID prefix and deleted by UUID, and the whole
 * directory is removed when the container destroys the bean. JavaTempFile splits a name back into
 * its UUID and suffix parts at character 36.
 */
package cz.sollania.portaro.commons.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.PreDestroy;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;
import org.springframework.util.FileSystemUtils;

/**
 * JDK-based implementation of the {@link TempFileService}.
 */
@RequiredArgsConstructor
public class JavaTempFileService implements TempFileService<JavaTempFileService.JavaTempFile> {

    @NonNull
    private final Path tmpDir;

    @Override
    @NonNull
    public JavaTempFile createTmpFile(@NonNull UUID id, long size, @NonNull String suffix) throws IOException {
        String uuid = id.toString();
        // The 36-character check underlies the fixed split at 36 in JavaTempFile.
        Assert.isTrue(uuid.length() == 36, () -> "We always suppose that UUID has 36 characters! %s".formatted(uuid));

        Path tmpFilePath = tmpDir.resolve(id + suffix);

        // CREATE_NEW fails if a file with this name already exists; SPARSE is only a hint to the
        // filesystem.
        try (SeekableByteChannel file = Files.newByteChannel(tmpFilePath,
                Set.of(StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE, StandardOpenOption.SPARSE))) {
            if (size > 0) {
                // Writing one zero byte at position size-1 gives the file its full length without
                // writing every byte: for size 1024 the byte lands at 1023. A size of zero or
                // below leaves an empty file.
                file.position(size - 1).write(ByteBuffer.wrap(new byte[]{0}));
            }
        }

        return new JavaTempFile(tmpFilePath);
    }

    @Override
    public Optional<JavaTempFile> findTmpFile(@NonNull String uuid) throws IOException {
        Assert.isTrue(uuid.length() == 36, () -> "We always suppose that UUID has 36 characters! %s".formatted(uuid));

        try(Stream<Path> files = Files.list(tmpDir)) {
            List<Path> list = files.toList();
            // Files.list gives no order, so when several files share the UUID prefix, any one of
            // them may be returned.
            return list.stream()
                    .filter(f -> f.getFileName().toString().startsWith(uuid))
                    .findFirst()
                    .map(JavaTempFile::new);
        }
    }

    @Override
    public void cleanUpTmpFile(@NonNull String uuid) {
        try {
            // Only the first match found is deleted.
            findTmpFile(uuid).map(JavaTempFile::getPath)
                    .ifPresent(f -> {
                        try {
                            Files.deleteIfExists(f);
                        } catch (IOException e) {
                            // Ignored, an undeleted file just stays behind.
                        }
                    });
        } catch (IOException e) {
            // Ignored, an undeleted file just stays behind.
        }
    }

    @PreDestroy
    public void onDestroy() {
        try {
            // Deletes the directory and everything left in it.
            FileSystemUtils.deleteRecursively(tmpDir);
        } catch (IOException e) {
            // Ignored, an undeleted directory just stays behind.
        }
    }

    public record JavaTempFile(Path path) implements TmpFile {

        @Override
        public String getFilename() {
            return path.getFileName().toString();
        }

        @Override
        public String getUuidPart() {
            // The first 36 characters are the UUID string.
            return getFilename().substring(0, 36);
        }

        @Override
        public String getSuffixPart() {
            // The rest is the suffix, empty if none was given.
            return getFilename().substring(36);
        }

        @Override
        public Path getPath() {
            return path;
        }
    }
}
