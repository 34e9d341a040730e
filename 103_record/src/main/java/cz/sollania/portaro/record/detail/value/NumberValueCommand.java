/*
 * Command that carries a number entered into a field, together with the department context and the
 * authentication of the user who issues it.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.department.Department;

import java.math.BigDecimal;

import lombok.NonNull;

public record NumberValueCommand(
    @NonNull
    BigDecimal value,
    @NonNull
    Department ctx,
    @NonNull
    UserAuthentication currentAuth
) implements ScalarFieldValueCommand<BigDecimal> {

    @Override
    public boolean equals(Object o) {
        // Unlike NumberFieldValue, equality here also needs the same department and
        // authentication; the numbers are compared through NumberUtil.isEqual.
        return o instanceof NumberValueCommand that
            && this.ctx.equals(that.ctx)
            && NumberUtil.isEqual(this.value, that.value)
            && this.currentAuth.equals(that.currentAuth);
    }

    @Override
    public int hashCode() {
        // The hash uses only the value, so commands that differ only in ctx or auth share a hash
        // but stay unequal.
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "NumberValueCommand[%s]".formatted(value);
    }
}
