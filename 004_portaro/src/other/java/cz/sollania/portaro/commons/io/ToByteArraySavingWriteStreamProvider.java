/*
 * Collects the written bytes in memory, one stream per instance, and exposes them with the
 * filename and size.
 */
package cz.sollania.portaro.commons.io;

import java.io.OutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.springframework.lang.NonNull;

public class ToByteArraySavingWriteStreamProvider implements WriteStreamProvider {

    private String filename;

    private ByteArrayOutputStream writeStream;

    private byte[] data;

    @Override
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    @NonNull
    public Long getSize() {
        // The size is the length of the cached byte array, not the count of bytes written since
        // the array was cached.
        return (long) getData().length;
    }

    public byte[] getData() {
        // getStream must have been called first. The first call snapshots the buffer, so later
        // writes do not appear in the result.
        if (data == null) {
            data = writeStream.toByteArray();
        }
        return data;
    }

    @Override
    public OutputStream getStream() {
        // A second call throws, which limits each instance to a single stream.
        if (writeStream != null) {
            throw new IllegalStateException("Write stream is already created");
        }
        writeStream = new ByteArrayOutputStream();
        return writeStream;
    }
}
