/*
 * Parses a string into a map from Integer keys to the unchanged string values. Each call uses a
 * fresh StringToStringStringMapConverter, and a null source yields a new empty HashMap.
 */
package cz.sollania.portaro.commons.convert;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.convert.converter.Converter;

public class StringToIntegerStringMapConverter implements Converter<String, Map<Integer, String>> {

    @Override
    public Map<Integer, String> convert(String source) {
        if(source == null) {
            return new HashMap<>();
        } else {
            Map<String, String> mapStringString = getStringStringMap(source);
            Map<Integer, String> map = new HashMap<>(mapStringString.size());

            for(Map.Entry<String, String> entry : mapStringString.entrySet()) {
                // Keys are parsed as given, with no trimming here. A non-numeric key such as "a"
                // throws NumberFormatException and aborts the whole conversion.
                map.put(Integer.parseInt(entry.getKey()), entry.getValue());
            }

            return map;
        }
    }

    private Map<String, String> getStringStringMap(String source) {
        return new StringToStringStringMapConverter().convert(source);
    }
}
