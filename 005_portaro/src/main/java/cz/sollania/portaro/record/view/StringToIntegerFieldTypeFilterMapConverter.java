/*
 * Converts text that maps fond ids to field specifications into a map from integer fond id to
 * FieldTypeFilter. The text is first split into string pairs. Each key is trimmed and parsed as an
 * integer. Each value is parsed by StringToFieldTypeFilterConverter with the authority flag that
 * FondTypeResolver gives for that fond id.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToStringStringMapConverter;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.fond.FondTypeResolver;

import jakarta.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor
public class StringToIntegerFieldTypeFilterMapConverter<SOURCE extends String>
		implements Converter<SOURCE, Map<Integer, FieldTypeFilter>> {

	@NonNull
	private final Converter<String, Map<String, String>> mapConverter = new StringToStringStringMapConverter();
	@NonNull
	private final Converter<String, Integer> itemKeyConverter = new StringToIntegerConverter();

	@Override
	public Map<Integer, FieldTypeFilter> convert(String source) {
		// A null source gives an empty, modifiable map instead of an exception.
		if (source == null) {
			return new HashMap<>();
		}
		Map<String, String> mapStringString = mapConverter.convert(source);
		Map<Integer, FieldTypeFilter> map = new HashMap<>(mapStringString.size());

		for (Map.Entry<String, String> entry : mapStringString.entrySet()) {
			Integer key = itemKeyConverter.convert(StringUtil.trimOrLetNull(entry.getKey()));
			FieldTypeFilter value = convertFieldTypesForFond(key, entry.getValue());
			// Keys that differ only by surrounding spaces parse to the same integer, and the entry
			// put later replaces the earlier one.
			map.put(key, value);
		}
		return map;
	}

	@Nullable
	private static FieldTypeFilter convertFieldTypesForFond(Integer fondId, String value) {
		boolean authorityFond = FondTypeResolver.isAuthorityFond(fondId);
		return new StringToFieldTypeFilterConverter(authorityFond).convert(value);
	}
}
