package cz.sollania.portaro.scheduler;

import com.github.kagkarlsson.scheduler.task.TaskInstance;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
    @NonNull private final Map<String, List<Processor<T>>> processorsByQueue = new ConcurrentHashMap<>();

    @Override
    public void enqueue(@NonNull String queueName, @NonNull UUID id, @NonNull T item) {
        lazyScheduler.schedule(new TaskInstance<>(queueName, id.toString(), item), Instant.now());
    }

    /**
     * The first processor of a queue registers the queue's task, which hands each item to all processors of the queue.
     */
    @Override
    public void registerProcessor(@NonNull Processor<T> processor) {
        List<Processor<T>> processors = processorsByQueue.computeIfAbsent(processor.getQueueName(), queueName -> {
            List<Processor<T>> queueProcessors = new CopyOnWriteArrayList<>();
            taskRegistrar.register(Tasks.oneTime(queueName, processor.getItemType())
                    .execute((instance, context) -> queueProcessors.forEach(p -> p.getConsumer().accept(instance.getData()))));
            return queueProcessors;
        });
        processors.add(processor);
    }
}
