/*
 * Wraps a Saver so each save runs the before callback, then the wrapped save, then the after
 * callback, all on the same object. Both callbacks default to no-ops, and each setter replaces the
 * previous callback rather than chaining it.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.function.Consumer;

public class ActionDecoratingSaver<E> implements Saver<E> {
    private final Saver<E> target;
    private Consumer<E> beforeSaveAction = (e) -> {};
    private Consumer<E> afterSaveAction = (e) -> {};

    public ActionDecoratingSaver(Saver<E> target) {
        this.target = target;
    }

    public ActionDecoratingSaver<E> doBefore(Consumer<E> callback) {
        this.beforeSaveAction = callback;
        return this;
    }

    public ActionDecoratingSaver<E> doAfter(Consumer<E> callback) {
        this.afterSaveAction = callback;
        return this;
    }

    @Override
    public void save(E object) {
        beforeSaveAction.accept(object);
        // If this throws, the after callback is skipped.
        target.save(object);
        afterSaveAction.accept(object);
    }
}
