/*
 * Parses a text list of field specifications into a FieldTypeFilter. A bare field code allows all
 * autonomous subfields of that field. A code followed by a caret and subfield letters allows only
 * those subfields. The authorityFond flag, fixed at construction, decides how legacy field codes
 * are converted.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.convert.EmptySourceForConversionException;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.FieldHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class StringToFieldTypeFilterConverter implements Converter<String, FieldTypeFilter> {

	private final boolean authorityFond;

	@Override
	public FieldTypeFilter convert(@NonNull String source) {
		// A null source is rejected by the Lombok null check before this line; an empty one throws
		// EmptySourceForConversionException.
		if (StringUtil.isNullOrEmpty(source)) throw new EmptySourceForConversionException(StringToFieldTypeFilterConverter.class);
		List<String> seznamStringPoli = getStringList(source);
		FieldTypeFilter fieldTypeFilter = new FieldTypeFilter();
		for (String poleString : seznamStringPoli) {
			if (poleString.contains("^")) {
				// Example: "245^ab" splits into "245" and "ab", giving the converted code of "245"
				// with subfields "a" and "b". Tokens after the second are ignored, and "245^"
				// yields a single token, so tokens[1] throws.
				String[] tokens = poleString.split("\\^");
				List<String> allowedSubfieldCodes = getSubfieldCodes(tokens[1]);
				String topfieldCode = getTopfieldCode(tokens[0]);
				fieldTypeFilter.withAllowed(topfieldCode, allowedSubfieldCodes);
			} else {
				String topfieldCode = getTopfieldCode(poleString);
				fieldTypeFilter.withAllAutonomousSubfieldsAllowed(topfieldCode);
			}
		}
		return fieldTypeFilter;
	}

	private String getTopfieldCode(@NonNull String topfieldNumber) {
		return FieldHelper.convertLegacyCodeToNewPrefixedCode(topfieldNumber, StaticProvider.of(authorityFond));
	}

	@NonNull
	private static List<String> getSubfieldCodes(String token) {
		char[] charArray = token.toCharArray();
		List<String> result = new ArrayList<>(charArray.length);
		for (char c : charArray) result.add("" + c);
		return result;
	}

	private List<String> getStringList(String source) {
		return new StringToStringListConverter().throwOnBlankItems().convert(source);
	}
}
