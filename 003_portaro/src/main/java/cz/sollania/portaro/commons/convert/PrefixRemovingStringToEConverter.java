/*
 * Strips a fixed prefix from the input string and passes the remainder to a wrapped function,
 * which does the real conversion to the target type.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.function.Function;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PrefixRemovingStringToEConverter<TARGET> implements Function<String, TARGET> {

    @lombok.NonNull
    private final String prefixToRemove;

    @lombok.NonNull
    private final Function<String, ? extends TARGET> removedPrefixConverter;

    @Override
    public TARGET apply(String source) {
        // StringUtil.removePrefix decides what happens when the prefix is absent or the source is
        // null. The wrapped function receives whatever it returns.
        String removedPrefixSource = StringUtil.removePrefix(source, prefixToRemove);
        return removedPrefixConverter.apply(removedPrefixSource);
    }

}
