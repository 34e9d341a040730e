package cz.sollania.portaro.shutdown;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Closes the Spring context on a separate thread (so a request or scheduled job that asks for the
 * shutdown is not closing its own context under itself) and then exits the JVM with the exit code
 * of the context.
 */
@Slf4j
@RequiredArgsConstructor
public class ApplicationShutdownerByContextInterruptAndSystemExit implements ApplicationShutdowner {

    @NonNull private final ConfigurableApplicationContext context;

    @Override
    public void shutdown() {
        Thread thread = new Thread(() -> {
            log.warn("Shutting down application");
            int exitCode = SpringApplication.exit(context, () -> 0);
            System.exit(exitCode);
        }, "application-shutdown");
        thread.setDaemon(false);
        thread.start();
    }
}
