/*
 * Queries and controls asynchronous processes through their status records, held in a repository
 * keyed by process id. Every operation first looks the status up by id. Apart from deletion, none
 * of them changes the repository, and cancellation acts on the stored Future itself.
 */
package cz.sollania.portaro.commons.async;

import cz.sollania.portaro.commons.object.repo.ByIdOptLoadableRepository;

import java.util.Objects;
import java.util.concurrent.Future;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.util.Assert;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class AsyncProcessesManager<ID> {

    @NonNull ByIdOptLoadableRepository<AsyncProcessStatus<ID>, ID> asyncProcessStatusRepository;

    /**
     * An unknown id counts as not running, and so does a status whose Future is still null,
     * because mapping to null leaves the Optional empty. Only a submitted Future that is not done
     * yields true.
     */
    public boolean isTaskRunning(ID id) {
        return asyncProcessStatusRepository.findById(id)
                .map(AsyncProcessStatus::asyncTaskFuture)
                .map(future -> future.isDone() == false)
                .orElse(false);
    }

    /**
     * Returns null rather than throwing when no status exists for the id.
     */
    public AsyncProcessStatus<ID> getTaskStatus(ID id) {
        return asyncProcessStatusRepository.findById(id).orElse(null);
    }

    /**
     * Unlike the lookups above, this uses getById, not findById. A status without a Future fails
     * the assertion with IllegalStateException, and cancel(true) lets the running thread be
     * interrupted.
     */
    public void cancelRunningTask(ID id) {
        Future<Void> future = asyncProcessStatusRepository.getById(id).asyncTaskFuture();
        Assert.state(Objects.nonNull(future), "Can not cancel, async process must be running");
        future.cancel(true);
    }

    public void deleteTaskIfPresent(ID id) {
        asyncProcessStatusRepository.findById(id).ifPresent(asyncProcessStatusRepository::delete);
    }
}
