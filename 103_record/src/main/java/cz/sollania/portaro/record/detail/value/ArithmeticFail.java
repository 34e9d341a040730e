/*
 * Non-sealed marker for arithmetic failures, classed as non-absent-data failures.
 */
package cz.sollania.portaro.record.detail.value;

public non-sealed interface ArithmeticFail extends NonAbsentDataFail {
}
