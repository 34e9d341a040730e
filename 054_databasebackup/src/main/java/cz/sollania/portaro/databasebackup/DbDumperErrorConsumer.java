/*
 * Drains a process's error output on a background thread and logs each line at info level,
 * prefixed with the process name; a read failure is logged as a warning.
 */
package cz.sollania.portaro.databasebackup;

import java.io.BufferedReader;
import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
final class DbDumperErrorConsumer implements Runnable {

    public static void consumeErrors(BufferedReader errorReader, String processName) {
        Thread consumerThread = new Thread(new DbDumperErrorConsumer(errorReader, processName));
        // Daemon, so an unfinished drain never keeps the JVM from exiting.
        consumerThread.setDaemon(true);
        consumerThread.start();
    }

    @NonNull
    private final BufferedReader errorReader;

    @NonNull
    private final String processName;

    @Override
    public void run() {
        String line;
        try {
            // Ends when readLine returns null at end of stream; an IOException stops the loop
            // after one warning.
            while ((line = errorReader.readLine()) != null) {
                log.info("{}: {}", processName, line);
            }
        }
        catch (IOException e) {
            log.warn("Error while reading {} backup process error output", processName, e);
        }
    }

}
