/*
 * Provider that reads a collection from another provider on each get and asks
 * ListUtil.findSingleMatching for the one element the predicate accepts. It returns that element,
 * or null when the Optional is empty. The of factory adapts an AllValuesProvider by passing its
 * getAll as a method reference.
 */
package cz.sollania.portaro.commons.object.provider;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Provider, který vyfiltruje hodnotu nalezenou z daného Provideru hodnot pomocí daného predikátu
 * Pokud Provider nevyfiltruje ani jednu hodnotu, tak vrací default (null)
 * Pokud vyfiltruje více hodnot, falluje
 */
@RequiredArgsConstructor
public class SingleMatchingProvider<E> implements Provider<@Nullable E> {

    @NonNull
    private final Provider<? extends Collection<E>> allValuesProvider;
    @NonNull
    private final Predicate<? super @NonNull E> predicate;

    public static <E> SingleMatchingProvider<E> of(
            @NonNull final AllValuesProvider<E> allValuesProvider,
            @NonNull final Predicate<? super @NonNull E> predicate) {
        // allValuesProvider::getAll becomes the wrapped Provider, so the source is read lazily on
        // every get and not once at construction.
        return new SingleMatchingProvider<>(allValuesProvider::getAll, predicate);
    }

    @Override
    public @Nullable E get() {
        final Collection<E> all = allValuesProvider.get();
        // The description string is built on every call and includes the predicate's toString.
        final Optional<? extends E> defaultValue = ListUtil.findSingleMatching(all, predicate, "default value", "matching predicate " + predicate);
        return defaultValue.orElse(null);
    }

    @Override
    public String toString() {
        // Only the predicate is printed, so providers that differ just in their source print
        // alike.
        return "SingleMatchingProvider{predicate=" + predicate + "}";
    }
}
