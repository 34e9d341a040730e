/*
 * Parses a text setting into a FieldTypeFilter. The string is split into items by
 * StringToStringListConverter, and each item becomes one rule. An item like "245^ab" allows field
 * 245 with subfields a and b, one character per subcode. An item like "100" allows field 100 with
 * all of its subfields.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.convert.EmptySourceForConversionException;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.convert.converter.Converter;

public class StringToFieldTypeFilterConverter implements Converter<String, FieldTypeFilter> {

    @Override
    public FieldTypeFilter convert(String source) {
        // A null or empty source is rejected with EmptySourceForConversionException rather than
        // producing an empty filter.
        if (StringUtil.isNullOrEmpty(source)) throw new EmptySourceForConversionException(StringToFieldTypeFilterConverter.class);

        List<String> fieldStrings = getStringList(source);

        FieldTypeFilter fieldTypeFilter = new FieldTypeFilter();

        for (String fieldString : fieldStrings) {
            //parse [code]^[subcodes], each character being one subcode
            if (fieldString.contains("^")) {
                // The caret is a regex metacharacter, so it is escaped. tokens[0] is the field
                // number and tokens[1] holds the subcode characters.
                String[] tokens = fieldString.split("\\^");
                fieldTypeFilter.withAllowed(tokens[0], tokens[1].toCharArray());
            } else {
                // An empty subcode list means the filter keeps every subfield of this field.
                fieldTypeFilter.withAllowed(fieldString, new ArrayList<>());
            }
        }

        return fieldTypeFilter;
    }

    private List<String> getStringList(String source) {
        // A new list converter, set up with throwOnBlankItems, is created on every call.
        return new StringToStringListConverter().throwOnBlankItems().convert(source);
    }
}
