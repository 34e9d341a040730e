package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Provider of contextual values based on preconfigured contextual provider and global context provider
 *
 * @param <CTX> Type of context the delegate works within
 * @param <E> Type of value this provider provides
 */
@RequiredArgsConstructor @Slf4j
public class StaticContextualDelegatingProvider<CTX, E> implements Provider<E> {

    @NonNull private final ContextualProvider<CTX, E> contextualProvider;
    @NonNull private final Provider<CTX> contextProvider;


    /**
     * The context is fetched again on every call, so a change in the global context is picked up
     * immediately; nothing is cached here.
     */
    @Override public E get() {
        return contextualProvider.getOn(contextProvider.get());
    }

}
