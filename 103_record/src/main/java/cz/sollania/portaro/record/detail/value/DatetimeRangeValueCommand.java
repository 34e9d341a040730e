/*
 * Requests that a DatetimeRange be written to a field, carrying the department context and the
 * current user's authentication with it.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public record DatetimeRangeValueCommand(@NonNull DatetimeRange value, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) implements ScalarFieldValueCommand<DatetimeRange> {

	@Override
	public boolean equals(Object o) {
		// Equal commands need matching context, range and authentication, yet hashCode and
		// toString rely on the range alone.
		return o instanceof DatetimeRangeValueCommand that
				&& ctx.equals(that.ctx)
				&& value.equals(that.value)
				&& currentAuth.equals(that.currentAuth)
				;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return "DatetimeRangeValueCommand[" + value + "]" ;
	}

}
