/*
 * Adapts a Supplier, or a Runnable treated as a supplier of null, into a Callable so it can be
 * submitted to an ExecutorService and yield a result through the Future. Calling it just evaluates
 * the supplier, and any exception thrown there surfaces through that Future.
 */
package cz.sollania.portaro.commons.async;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor(access = AccessLevel.PROTECTED)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RunnableAsyncTask<T> implements Callable<T> {

    @NonNull Supplier<T> resultSupplier;

    public static <T> RunnableAsyncTask<T> fromSupplier(@NonNull Supplier<T> supplier) {
        return new RunnableAsyncTask<>(supplier);
    }

    public static RunnableAsyncTask<Void> fromRunnable(@NonNull Runnable runnable) {
        return new RunnableAsyncTask<>(() -> {
            runnable.run();
            return null;
        });
    }

    @Override
    public T call() throws Exception {
        return resultSupplier.get();
    }
}
