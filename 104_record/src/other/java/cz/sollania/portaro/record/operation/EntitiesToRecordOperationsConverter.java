/*
 * Turns a batch of record operation entities into RecordOperation objects by replacing each stored
 * id with the loaded object. Records and users are fetched through BatchFiller, which yields a map
 * from each entity to its loaded object. Departments and operation types are loaded by id for each
 * entity separately, so n entities give n getById calls to each of those two loaders.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"recordOperationTypeLoader", "departmentLoader", "nonDetailedRecordLoader", "basicUserLoader"}))
public class EntitiesToRecordOperationsConverter implements Converter<List<RecordOperationEntity>, List<? extends RecordOperation>> {

    @NonNull
    private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final AllByIdsLoadable<? extends Record, UUID> nonDetailedRecordLoader;
    @NonNull
    private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public List<RecordOperation> convert(@NonNull List<RecordOperationEntity> entities) {
        // Both maps are keyed by the entity itself, whose equals and hash code use only its id, so
        // the lookups in the lambda below find the entry filled here.
        Map<RecordOperationEntity, @NonNull ? extends Record> entityToRecordMap = BatchFiller.of(nonDetailedRecordLoader).load(entities, RecordOperationEntity::getRecordId);
        Map<RecordOperationEntity, @NonNull BasicUser> entityToUserMap = BatchFiller.of(basicUserLoader).load(entities, RecordOperationEntity::getUserId);
        // If a map holds no entry for an entity, get returns null and the RecordOperation
        // constructor throws, because record and user are @NonNull.
        return ListUtil.convert(entities, entity ->
                new RecordOperation(
                        entity.getId(),
                        entity.getEventId(),
                        entityToRecordMap.get(entity),
                        departmentLoader.getById(entity.getDepartmentId()),
                        entityToUserMap.get(entity),
                        recordOperationTypeLoader.getById(entity.getRecordOperationTypeId()),
                        entity.getDate()
                )
        );
    }
}
