/*
 * Hands out one in-memory output stream and later exposes what was written to it as bytes,
 * together with a filename set by the caller. getStream must be called before getData or getSize,
 * and only once.
 */
package cz.sollania.portaro.commons.io;

import java.io.OutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.springframework.lang.NonNull;

/**
 * This provides stream storing data in byte array.
 *
 */
@SuppressWarnings("ConstantConditions")
public class ToByteArraySavingWriteStreamProvider implements WriteStreamProvider {

    private String filename;
    private ByteArrayOutputStream writeStream;
    private byte[] data;

    @Override
    public void setFilename(String fileName) {
        this.filename = fileName;
    }

    public String getFilename() {
        return filename;
    }

    @NonNull
    public Long getSize() {
        return (long) getData().length;
    }

    @NonNull
    public byte[] getData() {
        // The bytes are copied out of the stream on the first request and cached. Anything written
        // after that first call never shows up in getData or getSize.
        if (data == null) {
            data = writeStream.toByteArray();
        }

        return data;
    }

    @Override
    public OutputStream getStream() {
        // A second call throws, so each provider backs exactly one write stream.
        if (writeStream != null) {
            throw new IllegalStateException("Write stream is already created");
        }

        writeStream = new ByteArrayOutputStream();
        return writeStream;
    }

}
