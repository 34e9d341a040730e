package cz.sollania.portaro.time;

import jakarta.annotation.Nullable;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;

/**
 * Like {@link org.springframework.util.StopWatch}, but allows nested measurement of multiple tasks and prints the whole task tree.
 */
@RequiredArgsConstructor
public final class LoadingStopwatch {

    /**
     * Static and shared by every stopwatch and thread, so the finished root tasks of all instances
     * collect here and are never cleared.
     */
    private final static List<LoadingTask> finishedTasks = new ArrayList<>();

    // This needs to be thread-local, so that the loading task stack is persisted
    // and tasks created in the same thread can find its parent in the stack
    private final static ThreadLocal<Deque<LoadingTask>> currentStackThreadLocal = ThreadLocal.withInitial(ArrayDeque::new);

    private final @NonNull Logger logger;
    private final @NonNull Duration minDurationToPrint;

    /**
     * Supports nesting
     */
    public <T> T measure(@NonNull String description, @NonNull Supplier<T> action) {
        // Starts a task that nests under whatever task is running on this thread, or becomes a
        // root if none is.
        startNewTask(description);
        T result;
        try {
            result = action.get();
            // Finishing inside the try means a failure still pops the stack, so later tasks on
            // this thread are not nested under a stale parent.
            finishTask(null);
        } catch (Exception e) {
            finishTask(e);
            // The exception is recorded on the task and then rethrown unchanged. Only Exception is
            // caught, so an Error leaves the task on the stack.
            throw e;
        }
        return result;
    }

    /**
     * Supports nesting
     */
    public <T> void measure(@NonNull String description, @NonNull Runnable action) {
        startNewTask(description);
        try {
            action.run();
            finishTask(null);
        } catch (Exception e) {
            finishTask(e);
            throw e;
        }
    }

    private void startNewTask(@NonNull String description) {
        Deque<LoadingTask> currentStack = currentStackThreadLocal.get();
        final LoadingTask task;
        if (currentStack.isEmpty()) {
            task = LoadingTask.start(description);
        } else {
            // The deque is used as a stack, so getFirst is the innermost running task.
            task = currentStack.getFirst().startNested(description);
        }
        currentStack.push(task);
    }


    private void finishTask(@Nullable Exception exception) {

        LoadingTask task = currentStackThreadLocal.get().pop();
        if (exception == null) {
            task.finish();
        } else {
            task.finishWithException(exception);
        }

        // If the current stack is empty, it means that this task is the root task and all its nested subtasks are completed, so we can store it for printing
        if (currentStackThreadLocal.get().isEmpty()) {
            finishedTasks.add(task);
        }
    }

    private Optional<String> print(@NonNull LoadingTask task) {
        return Optional.ofNullable(task.print(minDurationToPrint));
    }

    public String print() {
        // Root tasks shorter than the minimum are dropped, and so is their whole subtree.
        return finishedTasks.stream().map(this::print).filter(Optional::isPresent).map(Optional::get).collect(Collectors.joining("\n"));
    }

    public void log(String prefix) {
        String print = print();
        // print() joins a stream and so returns at least an empty string, which means this check
        // always passes.
        if (print != null) {
            logger.info("{}{}", prefix, print);
        }
    }
}
