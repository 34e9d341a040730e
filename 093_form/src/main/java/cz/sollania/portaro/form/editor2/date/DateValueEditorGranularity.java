/*
 * Two date editor granularities, each carrying its JSON string; TO_JSON_CONVERTER maps a constant
 * to that string, e.g. DATE_ONLY to "date-only".
 */
package cz.sollania.portaro.form.editor2.date;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@Getter
@RequiredArgsConstructor
public enum DateValueEditorGranularity {

    DATE_AND_TIME("date-and-time"),
    DATE_ONLY    ("date-only");

    private final String granularity;

    public static final Converter<DateValueEditorGranularity, String> TO_JSON_CONVERTER = DateValueEditorGranularity::getGranularity;

}
