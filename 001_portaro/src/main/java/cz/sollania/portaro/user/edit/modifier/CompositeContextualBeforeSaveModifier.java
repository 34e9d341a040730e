/*
 * Runs before-save modifiers in the order they were added, each changing the user in place, so
 * later modifiers see the changes of earlier ones. add registers a modifier that always runs, and
 * ifAdd registers one that runs only when its condition holds for the context. Registration is
 * synchronized, and modify runs a snapshot of the entries outside the lock.
 */
package cz.sollania.portaro.user.edit.modifier;

import cz.sollania.portaro.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Runs its modifiers in the order they were added; a modifier added with a condition runs only in
 * the contexts where the condition holds.
 */
public class CompositeContextualBeforeSaveModifier<CTX> implements ContextualBeforeSaveModifier<CTX> {

    /**
     * The modifier must take exactly CTX; there is no wildcard as in CompositeAfterSaveHandler.
     */
    private record Entry<CTX>(@NonNull Predicate<CTX> condition, @NonNull ContextualBeforeSaveModifier<CTX> modifier) {}

    private final List<Entry<CTX>> entries = new ArrayList<>();

    public CompositeContextualBeforeSaveModifier<CTX> add(@NonNull ContextualBeforeSaveModifier<CTX> modifier) {
        return ifAdd(ctx -> true, modifier);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public synchronized CompositeContextualBeforeSaveModifier<CTX> ifAdd(@NonNull Predicate<CTX> condition, @NonNull ContextualBeforeSaveModifier<CTX> modifier) {
        entries.add(new Entry<>(condition, modifier));
        return this;
    }

    @Override
    public void modify(@NonNull User user, @NonNull CTX ctx) {
        List<Entry<CTX>> currentEntries;
        synchronized (this) {
            // A modifier added during a run is not in this copy, so it takes effect only on the
            // next modify call.
            currentEntries = List.copyOf(entries);
        }
        for (Entry<CTX> entry : currentEntries) {
            if (entry.condition().test(ctx)) {
                entry.modifier().modify(user, ctx);
            }
        }
    }
}
