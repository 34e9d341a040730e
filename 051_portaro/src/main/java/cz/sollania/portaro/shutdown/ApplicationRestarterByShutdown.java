package cz.sollania.portaro.shutdown;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Restarts by shutting down: the process supervisor (system service) starts the application again.
 */
@Slf4j
@RequiredArgsConstructor
public class ApplicationRestarterByShutdown implements ApplicationRestarter {

    @NonNull private final ApplicationShutdowner applicationShutdowner;

    @Override
    public void restart() {
        log.warn("Restarting application (shutdown, the service supervisor starts it again)");
        applicationShutdowner.shutdown();
    }
}
