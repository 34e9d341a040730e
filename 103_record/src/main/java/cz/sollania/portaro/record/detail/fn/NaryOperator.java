/*
 * N-ary function whose operands produce its own result type.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.value.FieldValue;

public interface NaryOperator<RES extends FieldValue<?, ?>> extends NaryFunction<RES, RES> {
}
