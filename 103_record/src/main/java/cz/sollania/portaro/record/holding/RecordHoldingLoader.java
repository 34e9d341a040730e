/*
 * Read-side contract for holdings as domain values, extending lookup by id with queries keyed by
 * record ids, departments or both. Only the single record-and-department query returns an
 * Optional; all other queries return lists.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

public interface RecordHoldingLoader extends ByIdLoadable<RecordHolding, UUID> {

    List<RecordHolding> getAllByRecordId(@NonNull UUID recordId);
    List<RecordHolding> getAllByRecordIdAndRootDepartment(@NonNull UUID recordId, @NonNull Department rootDepartment);
    Optional<RecordHolding> getByRecordIdAndDepartment(@NonNull UUID recordId, @NonNull Department department);
    List<RecordHolding> getAllByRecordIdsAndDepartments(
            @NonNull Collection<UUID> recordIds, @NonNull Collection<Department> departments
    );
    List<RecordHolding> getAllByDepartments(@NonNull Collection<Department> departments);

}
