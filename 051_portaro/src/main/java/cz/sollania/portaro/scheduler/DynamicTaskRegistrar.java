package cz.sollania.portaro.scheduler;

import com.github.kagkarlsson.scheduler.task.Task;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Collects db-scheduler tasks registered at runtime (besides the task beans), before the {@link LazyScheduler} starts.
 * The scheduler knows only the tasks registered until it is started, so a later registration is refused.
 */
public class DynamicTaskRegistrar {

    private final List<Task<?>> tasks = new ArrayList<>();
    private boolean closed = false;

    public synchronized void register(@NonNull Task<?> task) {
        if (closed) {
            throw new IllegalStateException("Cannot register task %s, scheduler is already started".formatted(task.getName()));
        }
        tasks.add(task);
    }

    /**
     * Returns the registered tasks and refuses any further registration.
     */
    synchronized List<Task<?>> close() {
        closed = true;
        return List.copyOf(tasks);
    }
}
