/*
 * Requests that a DateRange be written to a field, carrying the department context and the current
 * user's authentication alongside the range.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public record DateRangeValueCommand(@NonNull DateRange value, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) implements ScalarFieldValueCommand<DateRange> {

	@Override
	public boolean equals(Object o) {
		// Context, value and authentication must all match, while hashCode and toString use only
		// the range.
		return o instanceof DateRangeValueCommand that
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
		return "DateRangeValueCommand[" + value + "]" ;
	}

}
