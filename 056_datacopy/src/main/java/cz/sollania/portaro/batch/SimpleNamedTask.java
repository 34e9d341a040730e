package cz.sollania.portaro.batch;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A task with a name for the log.
 */
@RequiredArgsConstructor
public class SimpleNamedTask implements Runnable {

    @NonNull private final String name;
    @NonNull private final Runnable task;

    @Override
    public void run() {
        task.run();
    }

    @Override
    public String toString() {
        return name;
    }
}
