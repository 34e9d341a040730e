/*
 * Maps keys onto a fixed set of 128 Guava striped locks, so equal keys always share a lock and
 * different keys may share one too.
 */
package cz.sollania.portaro.commons.concurrent;

import com.google.common.util.concurrent.Striped;

import java.util.concurrent.locks.Lock;
import java.util.function.Supplier;

import lombok.NonNull;

public class StripedLocker<KEY> implements SizedMultiLocker<KEY> {

    private final Striped<Lock> lockStripe =
            Striped.lock(128);

    @Override
    public <R> R lock(@NonNull final Iterable<@NonNull KEY> ids, Supplier<R> action) {
        // bulkGet returns the locks ordered by stripe index, so threads locking overlapping key
        // sets acquire them in the same order and cannot deadlock each other.
        var locks = lockStripe.bulkGet(ids);
        locks.forEach(Lock::lock);
        try {
            return action.get();
        } finally {
            locks.forEach(Lock::unlock);
        }
    }

    @Override
    public <R> R lock(@NonNull final KEY id, Supplier<R> action) {
        var lock = lockStripe.get(id);
        lock.lock();
        try {
            return action.get();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        return lockStripe.size();
    }

}
