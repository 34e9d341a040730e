/*
 * Converts a domain number format into its response form by mapping its view format, and tags it
 * with a serialized type.
 */
package cz.sollania.portaro.record.view.datatype.format;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.record.detail.format.NumberValueFormat;
import cz.sollania.portaro.record.detail.format.NumberViewFormat;

import lombok.NonNull;

public record NumberValueFormatResponse(NumberViewFormatResponse viewFormat) implements ValueFormatResponse {

    public static NumberValueFormatResponse map(NumberValueFormat numberValueFormat) {
        return new NumberValueFormatResponse(of(numberValueFormat.viewFormat()));
    }

    /**
     * Each domain view format maps to the response constant of the same name; the switch has no
     * default, so new constants need a case.
     */
    private static @NonNull NumberViewFormatResponse of(NumberViewFormat viewFormat) {
        return switch (viewFormat) {
            case STANDARD -> NumberViewFormatResponse.STANDARD;
            case PERCENTAGE -> NumberViewFormatResponse.PERCENTAGE;
        };
    }

    @JsonProperty
    @Override
    public String type() {
        return "number_value_format";
    }

}
