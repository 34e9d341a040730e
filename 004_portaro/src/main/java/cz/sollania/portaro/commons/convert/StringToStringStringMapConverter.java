/*
 * Parses text like "a(1) b(x y)" into the map {a=1, b=x y}. Each key is the run of text before an
 * opening parenthesis, and each value is the text inside the parentheses.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.convert.converter.Converter;

public class StringToStringStringMapConverter implements Converter<String, Map<String, String>> {
	
	private static final Pattern PATTERN = Pattern.compile("\\s*([^(]+)\\(([^)]*)\\)");
	
	@Override
	public Map<String, String> convert(String stringValue) {
		Map<String, String> map = new HashMap<>();
		if (StringUtil.isNullOrBlank(stringValue)) {
			return map;
		}
		Matcher matcher = PATTERN.matcher(stringValue);
		// Characters between pairs become part of the next key, so "a(1),b(2)" gives the key ",b".
		// A repeated key keeps its last value.
		while (matcher.find()) {
			String key = matcher.group(1);
			String value = matcher.group(2);
			map.put(key, value);
		}
		// Non-blank input that contains no key(value) pair is rejected instead of being returned
		// as an empty map.
		if (map.isEmpty()) {
			throw new ConversionException(String.format("Incorrect map format \"%s\"", stringValue));
		}
		return map;
	}
}
