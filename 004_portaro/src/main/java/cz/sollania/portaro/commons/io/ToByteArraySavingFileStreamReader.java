/*
 * Reads one stream fully into memory through an internal byte-array provider, then passes the
 * bytes to the callbacks. Each instance can read only once, because the provider refuses to create
 * a second output stream.
 */
package cz.sollania.portaro.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.commons.io.IOUtils;
import org.springframework.lang.Nullable;

@NoArgsConstructor
public class ToByteArraySavingFileStreamReader implements FileStreamReader {

    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 bytes, which is 1 GiB and still fits in an int.
     */
    private static final long LARGE_FILE_LIMIT = 1024 * 1024 * 1024;

    private final @NonNull ToByteArraySavingWriteStreamProvider writeStreamProvider = new ToByteArraySavingWriteStreamProvider();

    private @NonNull ReadFinishDataCallback readFinishDataCallback = (data) -> {};

    private @NonNull ReadFinishFileCallback readFinishFileCallback = (filename, size, data) -> {};

    public static ToByteArraySavingFileStreamReader ofReadFinishCallback(ReadFinishDataCallback callback) {
        ToByteArraySavingFileStreamReader reader = new ToByteArraySavingFileStreamReader();
        reader.readFinishDataCallback = callback;
        return reader;
    }

    /**
     * Returns a new reader, not this one, and the new reader has only the file callback set.
     */
    public ToByteArraySavingFileStreamReader ofReadFinishCallback(ReadFinishFileCallback callback) {
        ToByteArraySavingFileStreamReader reader = new ToByteArraySavingFileStreamReader();
        reader.readFinishFileCallback = callback;
        return reader;
    }

    public String getFilename() {
        return writeStreamProvider.getFilename();
    }

    public long getSize() {
        return writeStreamProvider.getSize();
    }

    public byte[] getData() {
        return writeStreamProvider.getData();
    }

    @Override
    public void read(String filename, @Nullable Long size, InputStream inputStream) {
        writeStreamProvider.setFilename(filename);
        OutputStream writeStream = writeStreamProvider.getStream();
        try {
            // A known size under 1 GiB uses copy. A null size, or a size of 1 GiB or more, uses
            // copyLarge, which counts bytes as a long.
            if (size != null && size < LARGE_FILE_LIMIT) {
                IOUtils.copy(inputStream, writeStream);
            } else {
                IOUtils.copyLarge(inputStream, writeStream);
            }
        } catch (IOException e) {
            throw new RuntimeException("Error while copying %s".formatted(filename), e);
        } finally {
            // Both streams are closed whether the copy succeeded or threw.
            StreamUtils.quietCloseAll(inputStream, writeStream);
        }

        // Callbacks run only after a successful copy. getData caches the array, so both callbacks
        // receive the same array.
        readFinishDataCallback.onFinished(writeStreamProvider.getData());
        readFinishFileCallback.onFinished(writeStreamProvider.getFilename(), writeStreamProvider.getSize(), writeStreamProvider.getData());
    }

    public static interface ReadFinishDataCallback {

        public void onFinished(byte[] data);
    }

    public static interface ReadFinishFileCallback {

        public void onFinished(String filename, long size, byte[] data);
    }
}
