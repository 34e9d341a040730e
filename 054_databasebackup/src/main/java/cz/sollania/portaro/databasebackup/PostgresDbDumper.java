/*
 * Runs pg_dump as a child process against the configured Postgres database and exposes it as a
 * DbDumper. The custom-format dump is read from the process's standard output, standard error is
 * logged by a background consumer, and completion is observed through onExit. close does nothing,
 * so the process ends only on its own.
 */
package cz.sollania.portaro.databasebackup;

import cz.sollania.portaro.databaseproperties.DatabaseProperties;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@SuppressWarnings({"AutoCloseableResource"})
@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class PostgresDbDumper implements DbDumper, AutoCloseable {

    /**
     * Spusti program na backup databaze. Vystup (stdout) programu lze cist pres getBackupStream, chyby (stderr) se loguji.
     * @return dumper nad spustenym backup programem
     */
    public static PostgresDbDumper start(@NonNull DatabaseProperties databaseProperties) throws IOException {
        // The database name from getFile comes last as pg_dump's positional argument; --format=c
        // selects the custom archive format.
        ProcessBuilder backupProcessBuilder = new ProcessBuilder(
                BACKUP_EXE,
                "--format=c",
                "--host=" + databaseProperties.getHost(),
                "--port=" + databaseProperties.getPort(),
                "--username=" + databaseProperties.getUsername(),
                databaseProperties.getFile()
        );
        Map<String, String> env = backupProcessBuilder.environment();
        // The password is passed in the child's environment, where pg_dump reads PGPASSWORD, not
        // on the command line.
        env.put("PGPASSWORD", databaseProperties.getPassword());

        Process process = backupProcessBuilder.start();

        // Started right after launch so stderr is drained while stdout is being read.
        DbDumperErrorConsumer.consumeErrors(process.errorReader(), BACKUP_EXE);
        return new PostgresDbDumper(process);
    }

    private static final String BACKUP_EXE = "pg_dump";


    @NonNull
    private final Process process;

    @Override
    public InputStream getBackupStream() {
        // Each call wraps the same stdout in a new buffer; two wrappers would split the data
        // between their buffers.
        return new BufferedInputStream(process.getInputStream());
    }

    @Override
    public CompletableFuture<Process> onExit() {
        return process.onExit();
    }

    @Override
    public String getBackupFilename() {
        return "postgres-backup.dump";
    }

    @Override
    public void close() {}

}
