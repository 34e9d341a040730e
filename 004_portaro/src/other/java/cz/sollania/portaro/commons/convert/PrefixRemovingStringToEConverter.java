/*
 * A Function rather than a Spring Converter. It strips a fixed prefix with StringUtil.removePrefix
 * and passes the rest to a second function, whose result it returns. Both the prefix and the
 * function are fixed at construction.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.function.Function;

public class PrefixRemovingStringToEConverter<TARGET> implements Function<String, TARGET> {

    private final String prefixToRemove;
    private final Function<String, ? extends TARGET> removedPrefixConverter;


    public PrefixRemovingStringToEConverter(String prefixToRemove,
                                            Function<String, ? extends TARGET> removedPrefixConverter) {
        this.prefixToRemove = prefixToRemove;
        this.removedPrefixConverter = removedPrefixConverter;
    }


    @Override
    public TARGET apply(String source) {
        String removedPrefixSource = StringUtil.removePrefix(source, prefixToRemove);
        // The second function receives the text left after StringUtil.removePrefix, and its result
        // is returned unchanged.
        return removedPrefixConverter.apply(removedPrefixSource);
    }
}
