package cz.sollania.portaro.commons.object.filter;

import java.util.Collection;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Passes only objects whose converted form is in the whitelist; an empty whitelist rejects
 * everything.
 */
@RequiredArgsConstructor
public class WhitelistObjectFilter<E, F> implements Predicate<E> {

    /**
     * Whitelisted items
     */
    @NonNull
    private final Collection<F> whitelist;

    /**
     * Convertor of arguments of filter {@link #test} to a whitelist usable items {@link #whitelist}
     */
    @NonNull
    private final Converter<E, F> itemToWhitelistItemConverter;

    @Override
    public boolean test(E object) {
        F whitelistUsableItem = itemToWhitelistItemConverter.convert(object);
        return whitelist.contains(whitelistUsableItem);
    }

}
