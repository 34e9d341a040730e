/*
 * Base for fake processes in tests: waitFor and exitValue return a fixed exit value at once, the
 * error stream is empty, and writing input or destroying the process is unsupported. Subclasses
 * supply getInputStream.
 */
package cz.sollania.portaro.databasebackup.testing;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.input.NullInputStream;

public abstract class TestProcess extends Process {

    private final int exitValue;

    protected TestProcess(int exitValue) {
        this.exitValue = exitValue;
    }

    @Override
    public OutputStream getOutputStream() {
        throw new UnsupportedOperationException("Not implemented for testing!");
    }

    @Override
    public InputStream getErrorStream() {
        // Empty, so an error consumer reading it ends at once.
        return new NullInputStream();
    }

    @Override
    public int waitFor() {
        return exitValue;
    }

    @Override
    public int exitValue() {
        return exitValue;
    }

    @Override
    public void destroy() {
        throw new UnsupportedOperationException("Not implemented for testing!");
    }

}
