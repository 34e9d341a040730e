/*
 * Wraps a task so its start and end are logged under a prefix and the task's toString. The with
 * methods return a new wrapper around the same task.
 */
package cz.sollania.portaro.batch;

import cz.sollania.portaro.commons.util.TimeMeter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Logs the start and the end (with the time taken) or the failure of a task, by the task's name.
 */
@Slf4j
@RequiredArgsConstructor
public class LoggedTask implements Runnable {

    @NonNull private final Runnable task;
    @NonNull private final String logPrefix;
    private final boolean emphasizedLog;

    public LoggedTask(@NonNull Runnable task) {
        this(task, "", false);
    }

    public LoggedTask withLogPrefix(@NonNull String logPrefix) {
        return new LoggedTask(task, logPrefix, emphasizedLog);
    }

    public LoggedTask withEmphasizedLog(boolean emphasizedLog) {
        return new LoggedTask(task, logPrefix, emphasizedLog);
    }

    @Override
    public void run() {
        // With emphasis, a task named copy is logged as === copy ===.
        String name = emphasizedLog ? "=== " + task + " ===" : task.toString();
        log.info("{}{} started", logPrefix, name);
        TimeMeter tm = TimeMeter.start();
        try {
            task.run();
        } catch (RuntimeException e) {
            log.error("{}{} failed after {}: {}", logPrefix, name, tm.elapsedTimeString(), e.getMessage());
            throw e;
        }
        // Reached only after a normal return, so a failed task never logs finished.
        log.info("{}{} finished in {}", logPrefix, name, tm.elapsedTimeString());
    }

    @Override
    public String toString() {
        return task.toString();
    }
}
