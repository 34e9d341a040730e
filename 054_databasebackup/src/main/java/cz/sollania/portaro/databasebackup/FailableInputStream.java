/*
 * Wraps a stream so a failure reported from elsewhere, such as another thread, reaches the reader.
 * fail stores an IOException, and each overridden read, transfer, skip and available call checks
 * it first and throws it instead of using the wrapped stream. The stored exception stays until
 * fail is called again; a null argument clears it.
 */
package cz.sollania.portaro.databasebackup;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.NonNull;

public class FailableInputStream extends FilterInputStream implements FailSetter {

    /**
     * Volatile so a failure set on one thread is seen by a reader on another without locking.
     */
    private volatile IOException failException;

    public FailableInputStream(@NonNull InputStream in) {
        super(in);
    }

    @Override
    public void fail(IOException exception) {
        failException = exception;
    }

    @Override
    public int read() throws IOException {
        failGuard();
        return super.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        failGuard();
        return super.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        failGuard();
        return super.read(b, off, len);
    }

    @Override
    public byte[] readAllBytes() throws IOException {
        failGuard();
        return super.readAllBytes();
    }

    @Override
    public byte[] readNBytes(int len) throws IOException {
        failGuard();
        return super.readNBytes(len);
    }

    @Override
    public int readNBytes(byte[] b, int off, int len) throws IOException {
        failGuard();
        return super.readNBytes(b, off, len);
    }

    @Override
    public long transferTo(OutputStream out) throws IOException {
        failGuard();
        return super.transferTo(out);
    }

    @Override
    public void skipNBytes(long n) throws IOException {
        failGuard();
        super.skipNBytes(n);
    }

    @Override
    public int available() throws IOException {
        failGuard();
        return super.available();
    }

    /**
     * Checked only as each call begins, so a failure set during a long read or transferTo is
     * noticed on the next call.
     */
    private void failGuard() throws IOException {
        if (failException != null) throw failException;
    }

}
