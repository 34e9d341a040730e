package cz.sollania.portaro.scheduler;

import com.github.kagkarlsson.scheduler.task.TaskInstance;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * {@link DatabaseQueue} stored in the db-scheduler table: an item becomes an instance (id = item id, data = the
 * serialized item) of the task named like the queue, due at once. It is executed by that task once registered in
 * the {@link DynamicTaskRegistrar} and the {@link LazyScheduler} runs; until then the item waits in the table.
 */
@RequiredArgsConstructor
public class DbSchedulerQueue<T> implements DatabaseQueue<T> {

    @NonNull private final LazyScheduler lazyScheduler;
    @NonNull private final DynamicTaskRegistrar taskRegistrar;

    @Override
    public void enqueue(@NonNull String queueName, @NonNull UUID id, @NonNull T item) {
        lazyScheduler.schedule(new TaskInstance<>(queueName, id.toString(), item), Instant.now());
    }
}
