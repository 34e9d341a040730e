/*
 * Datetime range value format that carries a granularity; the factory fixes it to DATE.
 */
package cz.sollania.portaro.record.detail.format;

public record DatetimeRangeValueFormat(DatetimeGranularity granularity) implements ValueFormat {

    public static DatetimeRangeValueFormat ofDateGranularity() {
        return new DatetimeRangeValueFormat(DatetimeGranularity.DATE);
    }
}
