/*
 * Carries a LocalDate to be written into a field, along with the department context and the
 * current user's authentication.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.time.LocalDate;

import lombok.NonNull;

public record DateValueCommand(@NonNull LocalDate value, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) implements ScalarFieldValueCommand<LocalDate> {

	@Override
	public boolean equals(Object o) {
		return o instanceof DateValueCommand that
				&& ctx.equals(that.ctx)
				&& value.equals(that.value)
				&& currentAuth.equals(that.currentAuth)
				;
	}

	@Override
	public int hashCode() {
		// Hashing only the date keeps equal commands in the same bucket, since equals also demands
		// that the dates match.
		return value.hashCode();
	}

	@Override
	public String toString() {
		return "DateValueCommand[" + value + "]" ;
	}

}
