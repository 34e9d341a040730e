package cz.sollania.portaro.commons.concurrent;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Waits for the tasks of a shared executor without shutting it down.
 */
@Slf4j
@RequiredArgsConstructor
public class ExecutorServiceHelper {

    private static final long POLL_MILLIS = 100;

    @NonNull
    private final ExecutorService executorService;

    /**
     * Waits until no task of the executor runs or waits in its queue, at most maxWait. A thread pool
     * is watched by its active and queued task counts; another executor is given a no-op task and
     * waited on until it has run. When the time is up, the wait ends with a warning only.
     */
    public void awaitCompletion(@NonNull Duration maxWait) {
        long deadline = System.nanoTime() + maxWait.toNanos();
        try {
            if (executorService instanceof ThreadPoolExecutor pool) {
                while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    if (System.nanoTime() >= deadline) {
                        log.warn("Executor tasks not completed in {} ({} active, {} queued)", maxWait, pool.getActiveCount(), pool.getQueue().size());
                        return;
                    }
                    Thread.sleep(POLL_MILLIS);
                }
                return;
            }
            executorService.submit(() -> {}).get(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeInterruptedException("Interrupted while awaiting executor tasks", e);
        } catch (TimeoutException e) {
            log.warn("Executor tasks not completed in {}", maxWait);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
