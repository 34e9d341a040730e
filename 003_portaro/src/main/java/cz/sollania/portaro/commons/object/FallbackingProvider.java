/*
 * Wraps a primary provider and switches to a fallback provider in configured cases: chosen
 * exception types, a null result, or a value matched by a predicate. The configuring methods
 * change this instance and return it, so they are chained before use. With nothing configured, get
 * behaves like the primary, including rethrowing its exceptions.
 */
package cz.sollania.portaro.commons.object;

import jakarta.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * primary provider s moznosti zaskoceni fallback provideru
 * (v nastaveni lze definovat podminky vedouci k pouziti fallbacku)
 */

@RequiredArgsConstructor
public class FallbackingProvider<E> implements Provider<E> {

    private final @NonNull Provider<E> primary;
    private final @NonNull Provider<E> fallback;

    private boolean fallbackOnNull = false;
    /**
     * Types are matched with isInstance, so subclasses count. fallbackOnException() registers
     * Exception, which covers every exception but not Errors.
     */
    private final @NonNull Set<Class<? extends Exception>> fallbackOnAnyOfExceptions = new HashSet<>(2);
    private @Nullable Predicate<@NonNull E> toDoFallbackResolver = null;

    public static <E> FallbackingProvider<E> ofStaticFallback(
            final Provider<E> primary,
            final E fallback
    ) {
        return new FallbackingProvider<>(primary, StaticProvider.of(fallback));
    }

    public FallbackingProvider<E> fallbackOnNull() {
        fallbackOnNull = true;
        return this;
    }

    /**
     * Only one predicate is kept, so a second call replaces the first.
     */
    public FallbackingProvider<E> fallbackOnValue(final @NonNull Predicate<@NonNull E> toDoFallbackResolver) {
        this.toDoFallbackResolver = toDoFallbackResolver;
        return this;
    }

    public FallbackingProvider<E> fallbackOnException() {
        return fallbackOnException(Exception.class);
    }

    public FallbackingProvider<E> fallbackOnException(final @NonNull Class<? extends Exception> fallbackOnException) {
        fallbackOnAnyOfExceptions.add(fallbackOnException);
        return this;
    }

    @Override
    public E get() {
        final @Nullable E primaryValue;
        try {
            primaryValue = primary.get();
        } catch(Exception e) {
            if(fallbackOnAnyOfExceptions.stream().anyMatch(fallbackException -> fallbackException.isInstance(e))) {
                return fallback.get();
            }
            // When no registered type matches, the original exception propagates unchanged.
            throw e;
        }

        if(primaryValue == null) {
            // Null never reaches the predicate; without fallbackOnNull the caller gets null.
            return fallbackOnNull ? fallback.get() : null;
        }

        // The predicate sees only non-null primary values, and true means the fallback is used.
        if(
                toDoFallbackResolver != null &&
                toDoFallbackResolver.test(primaryValue)
        ) {
            return fallback.get();
        }

        return primaryValue;
    }

}
