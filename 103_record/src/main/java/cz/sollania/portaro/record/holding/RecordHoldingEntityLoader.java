/*
 * Spring Data repository for holding rows; each query is derived from its method name, an In
 * suffix matching column values contained in the given collection. Department ids are Integers
 * here.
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
            @NonNull Collection<UUID> recordIds, @NonNull Collection<Integer> departmentIds
    );
    List<RecordHoldingEntity> findAllByDepartmentIdIn(@NonNull Collection<Integer> departmentIds);

}
