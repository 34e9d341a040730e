package cz.sollania.portaro.commons.io;

import java.io.IOException;
import java.io.InputStream;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.val;

import org.apache.commons.io.IOUtils;

/**
 * {@link FileStreamConsumer} that store given stream to byte array.
 *
 */
@NoArgsConstructor
public class ToByteArraySavingFileStreamConsumer implements FileStreamConsumer {

    // When file is bigger than 1 GB, set copy with large file aware process
    private final static long LARGE_FILE_LIMIT = 1024*1024*1024;

    @NonNull private final ToByteArraySavingWriteStreamProvider writeStreamProvider = new ToByteArraySavingWriteStreamProvider();
    @NonNull private ReadFinishDataCallback readFinishDataCallback = data -> {};
    @NonNull private ReadFinishFileCallback readFinishFileCallback = (filename, size, data) -> {};

    public interface ReadFinishDataCallback {

        /**
         * Method that message reader of input stream finish to read and got all bytes from underlying stream
         *
         * @param data byte array of read stream
         */
        void onFinished(byte[] data);
    }

    public interface ReadFinishFileCallback {

        /**
         * Method that message reader of input stream finish to read and got all data from underlying stream
         *
         * @param filename stream file name
         * @param size stream file size
         * @param data byte array of read stream
         */
        void onFinished(String filename, long size, byte[] data);
    }

    /**
     * Returns a fresh consumer that has only the data callback set, while the file callback stays
     * a no-op.
     */
    public static ToByteArraySavingFileStreamConsumer ofReadFinishCallback(ReadFinishDataCallback callback) {
        val reader = new ToByteArraySavingFileStreamConsumer();
        reader.readFinishDataCallback = callback;

        return reader;
    }

    /**
     * Instance method, but it ignores this and returns a fresh consumer that has only the file
     * callback set.
     */
    public ToByteArraySavingFileStreamConsumer ofReadFinishCallback(ReadFinishFileCallback callback) {
        val reader = new ToByteArraySavingFileStreamConsumer();
        reader.readFinishFileCallback = callback;

        return reader;
    }

    public String getFilename() {
        return writeStreamProvider.getFilename();
    }

    public long getSize() {
        return writeStreamProvider.getSize();
    }

    @NonNull
    public byte[] getData() {
        return writeStreamProvider.getData();
    }

    @Override
    public void consume(@NonNull StreamInfo info, @NonNull InputStream inputStream) {
        final var size = info.size();

        writeStreamProvider.setFilename(info.filename());
        final var writeStream = writeStreamProvider.getStream();

        try {
            // For large file we need to handle it differently
            if (size != null && size < LARGE_FILE_LIMIT) {
                IOUtils.copy(inputStream, writeStream);
            } else {
                IOUtils.copyLarge(inputStream, writeStream);
            }
        } catch (IOException e) {
            throw new RuntimeException("Error while copying %s".formatted(info.filename()), e);
        } finally {
            // Both streams are closed even on failure. The input stream is owned by this consumer
            // once it has been handed over.
            StreamUtils.quietCloseAll(inputStream, writeStream);
        }

        // Callbacks run only after a successful copy, because a copy failure has already thrown.
        // Both callbacks fire, each defaulting to a no-op.
        readFinishDataCallback.onFinished(writeStreamProvider.getData());
        readFinishFileCallback.onFinished(writeStreamProvider.getFilename(), writeStreamProvider.getSize(), writeStreamProvider.getData());
    }

}
