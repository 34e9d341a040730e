/*
 * Runs after-save handlers in the order they were added. add registers a handler whose condition
 * is always true, and ifAdd registers one with its own condition. Adding is synchronized, while
 * handle copies the entries under the lock and then runs them outside it. A handler can therefore
 * add entries while handlers run; an entry added that way runs only on the next save. An exception
 * thrown by a handler stops the handlers after it.
 */
package cz.sollania.portaro.user.edit.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Runs its handlers in the order they were added; a handler added with a condition runs only on
 * the departments where the condition holds.
 */
public class CompositeAfterSaveHandler<USER extends User> implements AfterSaveHandler<USER> {

    /**
     * The condition is tested against the department (ctx) passed to handle.
     */
    private record Entry<USER extends User>(@NonNull Predicate<Department> condition, @NonNull AfterSaveHandler<? super USER> handler) {}

    private final List<Entry<USER>> entries = new ArrayList<>();

    public CompositeAfterSaveHandler<USER> add(@NonNull AfterSaveHandler<? super USER> handler) {
        return ifAdd(ctx -> true, handler);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public synchronized CompositeAfterSaveHandler<USER> ifAdd(@NonNull Predicate<Department> condition, @NonNull AfterSaveHandler<? super USER> handler) {
        entries.add(new Entry<>(condition, handler));
        return this;
    }

    @Override
    public void handle(@NonNull USER savedUser, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, boolean creation) {
        List<Entry<USER>> currentEntries;
        synchronized (this) {
            // This snapshot keeps the loop free of concurrent changes to entries.
            currentEntries = List.copyOf(entries);
        }
        for (Entry<USER> entry : currentEntries) {
            if (entry.condition().test(ctx)) {
                entry.handler().handle(savedUser, ctx, currentAuth, creation);
            }
        }
    }
}
