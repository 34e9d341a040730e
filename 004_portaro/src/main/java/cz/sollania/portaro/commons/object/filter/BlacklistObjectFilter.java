package cz.sollania.portaro.commons.object.filter;

import java.util.Collection;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Passes objects whose converted form is not in the blacklist.
 */
@RequiredArgsConstructor
public class BlacklistObjectFilter<E, F> implements Predicate<E> {

    /**
     * Blacklisted items.
     */
    @NonNull
    private final Collection<F> blacklist;

    /**
     * Convertor of arguments of filter {@link #test} to a blacklist usable items {@link #blacklist}
     */
    @NonNull
    private final Converter<E, F> itemToBlacklistItemConverter;

    @Override
    public boolean test(E object) {
        // Each object is converted before lookup, so contains compares converted items, by equals
        // for most collections.
        F converted = itemToBlacklistItemConverter.convert(object);
        return !blacklist.contains(converted);
    }

}
