/*
 * Closed family of value format responses, with a single entry point that picks the response type
 * matching the domain format's runtime class.
 */
package cz.sollania.portaro.record.view.datatype.format;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.record.detail.format.DatetimeRangeValueFormat;
import cz.sollania.portaro.record.detail.format.NumberValueFormat;
import cz.sollania.portaro.record.detail.format.TextValueFormat;
import cz.sollania.portaro.record.detail.format.ValueFormat;

public sealed interface ValueFormatResponse permits
        DatetimeRangeValueFormatResponse,
        NumberValueFormatResponse,
        TextValueFormatResponse {

    public static ValueFormatResponse map(ValueFormat valueFormat) {
        // The pattern switch has no default, so it compiles only while these three cases cover
        // every ValueFormat subtype.
        return switch (valueFormat) {
            case DatetimeRangeValueFormat datetimeRangeValueFormat -> DatetimeRangeValueFormatResponse.map(datetimeRangeValueFormat);
            case NumberValueFormat numberValueFormat -> NumberValueFormatResponse.map(numberValueFormat);
            case TextValueFormat textValueFormat -> TextValueFormatResponse.map(textValueFormat);
        };
    }

    /**
     * Each permitted response serializes this tag as a JSON property.
     */
    @JsonProperty
    String type();

}
