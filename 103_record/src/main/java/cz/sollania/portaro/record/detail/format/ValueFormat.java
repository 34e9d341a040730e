/*
 * Sealed root of the value formats; only the datetime range, number and text formats may implement
 * it, so switches over it can be exhaustive.
 */
package cz.sollania.portaro.record.detail.format;

public sealed interface ValueFormat permits DatetimeRangeValueFormat, NumberValueFormat, TextValueFormat {
}
