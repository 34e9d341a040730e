/*
 * Domain-level lookups of record holdings by id, by record alone, and by record combined with
 * departments.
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

    List<RecordHolding> getAllByRecordIdAndRootDepartment(
            @NonNull UUID recordId,
            @NonNull Department rootDepartment
    );

    /**
     * Optional, because a record may have no holding in the given department; the result is then
     * empty rather than null.
     */
    Optional<RecordHolding> getByRecordIdAndDepartment(
            @NonNull UUID recordId,
            @NonNull Department department
    );

    /**
     * Batch form of the lookup above, taking many record ids and many departments in one call.
     */
    List<RecordHolding> getAllByRecordIdsAndDepartments(
            @NonNull Collection<UUID> recordIds,
            @NonNull Collection<Department> departments
    );

}
