/*
 * Converts a domain datetime-range format into its response form by translating its granularity,
 * and adds a serialized type tag.
 */
package cz.sollania.portaro.record.view.datatype.format;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.record.detail.format.DatetimeGranularity;
import cz.sollania.portaro.record.detail.format.DatetimeRangeValueFormat;

import lombok.NonNull;

public record DatetimeRangeValueFormatResponse(DatetimeGranularityResponse granularity) implements ValueFormatResponse {

    public static DatetimeRangeValueFormatResponse map(DatetimeRangeValueFormat datetimeRangeValueFormat) {
        return new DatetimeRangeValueFormatResponse(
                mapGranularity(datetimeRangeValueFormat.granularity())
        );
    }

    /**
     * This switch has no default, so a new DatetimeGranularity constant needs its own case or the
     * switch stops compiling.
     */
    private static @NonNull DatetimeGranularityResponse mapGranularity(DatetimeGranularity granularity) {
        return switch (granularity) {
            case DATE -> DatetimeGranularityResponse.DATE;
        };
    }

    /**
     * Jackson writes this method into the JSON even though it is not a record component.
     */
    @JsonProperty
    @Override
    public String type() {
        return "datetime_range_value_format";
    }

}
