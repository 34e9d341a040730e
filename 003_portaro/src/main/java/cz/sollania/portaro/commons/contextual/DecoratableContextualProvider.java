package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Returns the delegate's value; a pre-hook set by withPreHook runs on the context before each read.
 */
@RequiredArgsConstructor
public class DecoratableContextualProvider<CTX, V> implements ContextualProvider<CTX, V> {

    @NonNull
    private final ContextualProvider<CTX, V> delegate;

    @NonNull
    private Consumer<CTX> preHook = _ -> {};

    public DecoratableContextualProvider<CTX, V> withPreHook(@NonNull Consumer<CTX> preHook) {
        this.preHook = preHook;
        return this;
    }

    @Override
    public V getOn(CTX ctx) throws ItemNotFoundException {
        preHook.accept(ctx);
        return delegate.getOn(ctx);
    }

}
