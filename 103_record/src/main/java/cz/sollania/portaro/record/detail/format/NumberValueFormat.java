/*
 * Number value format that wraps a view format, with factories for standard and percentage
 * display.
 */
package cz.sollania.portaro.record.detail.format;

public record NumberValueFormat(NumberViewFormat viewFormat) implements ValueFormat {

    public static NumberValueFormat ofStandard() {
        return new NumberValueFormat(NumberViewFormat.STANDARD);
    }

    public static NumberValueFormat ofPercentage() {
        return new NumberValueFormat(NumberViewFormat.PERCENTAGE);
    }
}
