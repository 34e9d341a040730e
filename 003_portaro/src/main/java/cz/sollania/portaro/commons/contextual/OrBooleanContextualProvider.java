/*
 * Logical OR over a growable list of boolean contextual providers. They are added one at a time or
 * through the varargs factory, and getOn reports whether any of them returns true for the context.
 */
package cz.sollania.portaro.commons.contextual;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.NonNull;

/**
 * Returns true when any of the added providers returns true.
 */
public class OrBooleanContextualProvider<CTX> implements ContextualProvider<CTX, @NonNull Boolean> {

    /**
     * A CopyOnWriteArrayList lets add run while getOn is streaming over the list without a
     * ConcurrentModificationException, because each stream sees a snapshot.
     */
    private final @NonNull List<ContextualProvider<CTX, @NonNull Boolean>> providers = new CopyOnWriteArrayList<>();

    public OrBooleanContextualProvider<CTX> add(ContextualProvider<CTX, @NonNull Boolean> provider) {
        providers.add(provider);
        return this;
    }

    @SafeVarargs
    public static <CTX> OrBooleanContextualProvider<CTX> of(ContextualProvider<CTX, @NonNull Boolean>... providers) {
        OrBooleanContextualProvider<CTX> instance = new OrBooleanContextualProvider<>();
        for (ContextualProvider<CTX, @NonNull Boolean> single : providers) {
            instance.add(single);
        }
        return instance;
    }

    @Override
    public Boolean getOn(CTX department) {
        // anyMatch short-circuits at the first true, so later providers are not called. An empty
        // list yields false. A null result is unboxed and throws NullPointerException.
        return providers.stream().anyMatch(provider -> provider.getOn(department));
    }

}
