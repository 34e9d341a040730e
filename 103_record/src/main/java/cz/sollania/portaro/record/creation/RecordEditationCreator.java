/*
 * Contract for opening a record editation from an entity of type E, either as a brand-new record
 * or as an existing one, scoped to a list of departments, a context department and the acting
 * user.
 */
package cz.sollania.portaro.record.creation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.edit.RecordEditation;

import java.util.List;

import lombok.NonNull;

public interface RecordEditationCreator<E> {
    RecordEditation ofNewRecord(@NonNull E entity, @NonNull List<Department> departments, @NonNull Department ctx, @NonNull UserAuthentication currentAuth);
    RecordEditation ofExistingRecord(@NonNull E entity, @NonNull List<Department> departments, @NonNull Department ctx, @NonNull UserAuthentication currentAuth);
}
