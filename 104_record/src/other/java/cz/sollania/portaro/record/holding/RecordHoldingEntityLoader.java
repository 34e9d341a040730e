/*
 * Spring Data repository for holding rows. The second finder is derived as record_id IN recordIds
 * AND department_id IN departmentIds, so it matches any pairing of a given record with a given
 * department.
 */
package cz.sollania.portaro.record.holding;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.data.repository.CrudRepository;

public interface RecordHoldingEntityLoader extends CrudRepository<RecordHoldingEntity, UUID> {

    List<RecordHoldingEntity> findAllByRecordId(@NonNull UUID recordId);

    List<RecordHoldingEntity> findAllByRecordIdInAndDepartmentIdIn(
            @NonNull Collection<UUID> recordIds,
            @NonNull Collection<Integer> departmentIds);

}
