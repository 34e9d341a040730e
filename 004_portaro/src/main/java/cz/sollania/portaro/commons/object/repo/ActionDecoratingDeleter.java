/*
 * Wraps a Deleter so each delete runs the before callback, then the wrapped delete, then the after
 * callback, all on the same object. Both callbacks default to no-ops, and each setter replaces the
 * previous callback rather than chaining it.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.function.Consumer;

public class ActionDecoratingDeleter<E> implements Deleter<E> {

    private final Deleter<E> target;
    private Consumer<E> beforeAction = (e) -> {};
    private Consumer<E> afterAction = (e) -> {};

    public ActionDecoratingDeleter(Deleter<E> target) {
        this.target = target;
    }

    public ActionDecoratingDeleter<E> doBefore(Consumer<E> callback) {
        this.beforeAction = callback;
        return this;
    }

    public ActionDecoratingDeleter<E> doAfter(Consumer<E> callback) {
        this.afterAction = callback;
        return this;
    }

    @Override
    public void delete(E object) {
        beforeAction.accept(object);
        // If this throws, the after callback is skipped.
        target.delete(object);
        afterAction.accept(object);
    }
}
