/*
 * Parses a string into a map with Integer keys. StringToStringStringMapConverter produces string
 * pairs; each key goes through StringUtil.trimOrLetNull and then a default
 * StringToIntegerConverter, and each value goes through the caller's converter. A null source
 * yields a new empty HashMap.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class StringToIntegerAnyMapConverter<SOURCE extends String, ENTRY_VALUE> implements Converter<SOURCE, Map<Integer, ENTRY_VALUE>> {

    /**
     * Lombok leaves initialized final fields out of the generated constructor, so
     * itemValueConverter is its only parameter.
     */
    @NonNull private final Converter<String, Map<String, String>> mapConverter = new StringToStringStringMapConverter();
    @NonNull private final Converter<String, Integer> itemKeyConverter = new StringToIntegerConverter();
    @NonNull private final Converter<String, ENTRY_VALUE> itemValueConverter;


    @Override
    public Map<Integer, ENTRY_VALUE> convert(String source) {
        if(source == null) {
            return new HashMap<>();
        } else {
            Map<String, String> mapStringString = mapConverter.convert(source);
            Map<Integer, ENTRY_VALUE> map = new HashMap<>(mapStringString.size());

            for(Map.Entry<String, String> entry : mapStringString.entrySet()) {
                Integer key = itemKeyConverter.convert(StringUtil.trimOrLetNull(entry.getKey()));
                ENTRY_VALUE value = itemValueConverter.convert(entry.getValue());
                // If two raw keys parse to the same integer, such as "01" and "1", the entry
                // iterated later replaces the earlier one.
                map.put(key, value);
            }

            return map;
        }
    }
}
