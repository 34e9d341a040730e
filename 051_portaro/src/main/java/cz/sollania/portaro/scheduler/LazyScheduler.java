package cz.sollania.portaro.scheduler;

import com.github.kagkarlsson.scheduler.Scheduler;
import com.github.kagkarlsson.scheduler.SchedulerClient;
import com.github.kagkarlsson.scheduler.task.OnStartup;
import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.TaskInstance;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * db-scheduler (table scheduled_tasks) whose executing scheduler is built only on {@link #start()}, so that it knows
 * every task bean and every task registered in the {@link DynamicTaskRegistrar} until then. Task instances can be
 * scheduled before the start: they are stored in the table and executed once the scheduler runs.
 */
@Slf4j
public class LazyScheduler implements AutoCloseable {

    @NonNull private final DataSource dataSource;
    @NonNull private final Supplier<List<Task<?>>> taskBeansSupplier;
    @NonNull private final DynamicTaskRegistrar taskRegistrar;
    @NonNull private final SchedulerClient client;
    private @Nullable Scheduler scheduler;

    public LazyScheduler(@NonNull DataSource dataSource, @NonNull Supplier<List<Task<?>>> taskBeansSupplier, @NonNull DynamicTaskRegistrar taskRegistrar) {
        this.dataSource = dataSource;
        this.taskBeansSupplier = taskBeansSupplier;
        this.taskRegistrar = taskRegistrar;
        this.client = SchedulerClient.Builder.create(dataSource).build();
    }

    public <T> void schedule(@NonNull TaskInstance<T> taskInstance, @NonNull Instant executionTime) {
        client.schedule(taskInstance, executionTime);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized void start() {
        if (scheduler != null) {
            return;
        }
        List<Task<?>> tasks = new ArrayList<>(taskBeansSupplier.get());
        tasks.addAll(taskRegistrar.close());
        // Recurring tasks schedule their first execution when the scheduler starts; the builder adds
        // start tasks to the known tasks itself.
        List<Task<?>> startTasks = tasks.stream().filter(OnStartup.class::isInstance).toList();
        log.info("Starting db-scheduler with tasks {}", tasks.stream().map(Task::getName).toList());
        scheduler = Scheduler.create(dataSource, tasks.stream().filter(task -> !(task instanceof OnStartup)).toList())
                .startTasks((List) startTasks)
                .build();
        scheduler.start();
    }

    @Override
    public synchronized void close() {
        if (scheduler != null) {
            scheduler.stop();
            scheduler = null;
        }
    }
}
