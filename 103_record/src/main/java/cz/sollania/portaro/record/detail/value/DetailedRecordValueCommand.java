/*
 * A field value command that carries a whole record with its department context and the current
 * user's authentication. Equality compares all three components. The hash uses only the record,
 * which stays consistent because equal commands always have equal records.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public record DetailedRecordValueCommand(
    @NonNull cz.sollania.portaro.record.Record record,
    @Override @NonNull Department ctx,
    @NonNull UserAuthentication currentAuth
) implements RecordFieldValueCommand {

    @Override
    public boolean equals(Object o) {
        return o instanceof DetailedRecordValueCommand that
            && (ctx.equals(that.ctx) && record.equals(that.record) && currentAuth.equals(that.currentAuth));
    }

    @Override
    public int hashCode() {
        return record.hashCode();
    }

    @Override
    public String toString() {
        return "DetailedRecordValueCommand[" + record + ']';
    }
}
