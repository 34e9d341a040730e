/*
 * Handle to a running backup: read the dump from its stream, observe process completion through
 * onExit, and name the resulting file.
 */
package cz.sollania.portaro.databasebackup;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public interface DbDumper extends Closeable {

    InputStream getBackupStream() throws IOException;

    CompletableFuture<Process> onExit();

    String getBackupFilename();

}
