/*
 * Turns a batch of stored operation entities into domain RecordOperation objects. Records and
 * users are loaded through BatchFiller, one bulk request per loader, and each result map is keyed
 * by the entity itself. Departments and operation types are loaded one call per entity through
 * their by-id loaders. Every output object is then assembled from the entity's own fields and
 * these looked-up values.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EntitiesToRecordOperationsConverter implements Converter<List<RecordOperationEntity>, List<? extends RecordOperation>> {

    @NonNull private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final AllByIdsLoadable<Record, UUID> nonDetailedRecordLoader;
    @NonNull private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    /**
     * The return type narrows the interface's List<? extends RecordOperation> to
     * List<RecordOperation>, which Java permits as a covariant override.
     */
    @Override
    public List<RecordOperation> convert(@NonNull final List<RecordOperationEntity> entities) {
        // Collects all record ids from the entities and loads them in one request, avoiding a
        // separate record load per entity.
        final Map<RecordOperationEntity, Record> entityToRecordMap = BatchFiller.of(nonDetailedRecordLoader).load(
                entities,
                RecordOperationEntity::getRecordId
        );

        final Map<RecordOperationEntity, BasicUser> entityToUserMap = BatchFiller.of(basicUserLoader).load(
                entities,
                RecordOperationEntity::getUserId
        );

        // Department and operation type go through getById for each entity individually, unlike
        // record and user.
        return ListUtil.convert(entities, entity -> new RecordOperation(
                entity.getId(),
                entity.getEventId(),
                entityToRecordMap.get(entity),
                departmentLoader.getById(entity.getDepartmentId()),
                entityToUserMap.get(entity),
                recordOperationTypeLoader.getById(entity.getRecordOperationTypeId()),
                entity.getDate()
        ));
    }

}
