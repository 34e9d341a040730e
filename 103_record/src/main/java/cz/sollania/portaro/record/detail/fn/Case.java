/*
 * Sealed scalar-result function with exactly two kinds, WhenCase and DefaultCase.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.value.ScalarFieldValue;

public sealed interface Case<RES extends ScalarFieldValue<RES, VALUE>, VALUE> extends ResolvableFunction<RES> permits WhenCase, DefaultCase {

}
