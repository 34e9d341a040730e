/*
 * Wraps another file data streamer. When the health monitor already counts the appserver down, it
 * fails at once without calling the delegate. A ResourceAccessException from the delegate is
 * reported to the monitor and rethrown as AppserverAccessException.
 */
package cz.sollania.portaro.appserver;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.monitoring.health.AppserverHealthMonitor;

import jakarta.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.client.ResourceAccessException;

/**
 * Does not ask an appserver that the health monitor knows to be down for file data; a failed
 * connection is reported to the monitor.
 */
@RequiredArgsConstructor
public class AppserverCircuitBreakingFileDataStreamer implements FileDataStreamer {

    @NonNull private final FileDataStreamer delegate;
    @NonNull private final AppserverHealthMonitor appserverHealthMonitor;

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        // No connection is attempted here, so the exception carries no cause.
        if (!appserverHealthMonitor.isHealthy()) {
            throw new AppserverAccessException("Appserver is not available, data of file %s not requested".formatted(id), null);
        }
        try {
            delegate.streamData(id, range, streamConsumer);
        } catch (ResourceAccessException e) {
            // Reported before rethrowing, so later calls can be refused by the check above once
            // the monitor counts the appserver down; other exceptions pass through unreported.
            appserverHealthMonitor.reportFailure(e);
            throw new AppserverAccessException("Appserver is not reachable for data of file %s".formatted(id), e);
        }
    }
}
