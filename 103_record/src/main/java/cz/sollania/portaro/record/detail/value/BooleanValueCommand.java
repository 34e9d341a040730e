/*
 * Carries a Boolean to be written to a field, together with the department context and the
 * authentication of the user issuing it.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public record BooleanValueCommand(@NonNull Boolean value, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) implements ScalarFieldValueCommand<Boolean> {

	@Override
	public boolean equals(Object o) {
		return o instanceof BooleanValueCommand that
				&& ctx.equals(that.ctx)
				&& value.equals(that.value)
				&& currentAuth.equals(that.currentAuth)
				;
	}

	@Override
	public int hashCode() {
		// Hashing only the value stays consistent with equals, because commands that are equal
		// always have equal values.
		return value.hashCode();
	}

	@Override
	public String toString() {
		return "BooleanValueCommand[" + value + "]" ;
	}
}
