/*
 * Wraps a task submitted to an executor so it can serve both as a plain Future and, on demand, as
 * a CompletableFuture. The static factories turn a supplier or runnable into a RunnableAsyncTask,
 * submit it, and keep the executor. All Future methods delegate to the submitted Future.
 * asCompletableFuture lazily creates a bridge, a task on the same executor that blocks on the
 * inner Future and then completes the CompletableFuture with its result or its exception.
 */
package cz.sollania.portaro.commons.async;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class ListenableFuture<T> implements Future<T> {

    @NonNull Future<T> future;
    @NonNull ExecutorService executorService;
    /**
     * Cached bridge, created by the first call to asCompletableFuture; it is non-final so the lazy
     * initialisation can store it.
     */
    @NonFinal CompletableFuture<T> completableFuture;

    public static <T> ListenableFuture<T> fromSupplier(@NonNull Supplier<T> supplier,
                                                       @NonNull ExecutorService executorService
    ) {
        var asyncTask = RunnableAsyncTask.fromSupplier(supplier);
        return new ListenableFuture<>(executorService.submit(asyncTask), executorService);
    }

    public static ListenableFuture<Void> fromRunnable(@NonNull Runnable runnable,
                                                      @NonNull ExecutorService executorService
    ) {
        var asyncTask = RunnableAsyncTask.fromRunnable(runnable);
        return new ListenableFuture<>(executorService.submit(asyncTask), executorService);
    }

    /**
     * Cancels only the inner Future; a bridge waiting in get then receives CancellationException
     * and completes exceptionally.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /**
     * Once stored, the cached instance is returned, so later calls start no further bridging task.
     */
    public CompletableFuture<T> asCompletableFuture() {
        if (Objects.isNull(completableFuture)) {
            completableFuture = createCompletableFuture();
        }
        return completableFuture;
    }

    private CompletableFuture<T> createCompletableFuture() {
        final CompletableFuture<T> completableFuture = new CompletableFuture<>();
        // The bridge runs on the same executor as the wrapped task and holds one of its threads
        // while blocked in get(). With a single-thread executor it just queues behind the task.
        CompletableFuture.runAsync(() -> {
            try {
                T result = future.get();
                completableFuture.complete(result);
            } catch (Exception e) {
                completableFuture.completeExceptionally(e);
            }
        }, executorService);
        return completableFuture;
    }
}
