/*
 * Saver decorator that runs a callback on the object before delegating the save and another on the
 * returned result afterwards. doBefore and doAfter set these callbacks and return this so calls
 * can be chained.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Decorator, který umožňuje přidat metody volané před a po uložení hodnoty
 */
@RequiredArgsConstructor
public class ActionDecoratingSaver<E, RET> implements Saver<E, RET> {

    @NonNull
    private final Saver<E, RET> target;
    /**
     * Both defaults are no-ops, so save works with no callbacks set. A second doBefore or doAfter
     * replaces the callback instead of adding one.
     */
    private Consumer<E> beforeSaveAction = e -> {
    };
    private Consumer<RET> afterSaveAction = e -> {
    };

    public ActionDecoratingSaver<E, RET> doBefore(final Consumer<E> callback) {
        this.beforeSaveAction = callback;
        return this;
    }

    public ActionDecoratingSaver<E, RET> doAfter(final Consumer<RET> callback) {
        this.afterSaveAction = callback;
        return this;
    }

    @NonNull
    @Override
    public RET save(@NonNull final E object) {
        this.beforeSaveAction.accept(object);
        // If the before callback or the target throws, the after callback does not run.
        final RET saved = target.save(object);
        this.afterSaveAction.accept(saved);
        return saved;
    }
}
