/*
 * Read-only loader of record holdings that queries the entity loader and converts the entities
 * through a list converter. The lookups by record and department all funnel into
 * getAllByRecordIdsAndDepartments, which queries by department ids. The root-department variant
 * first expands the root into itself plus all its subdepartments. The single-department variant
 * reuses that query and narrows the result to an Optional.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level read-only transaction covers every public method, so each lookup and its
 * department loading run in one read-only transaction.
 */
@Transactional(readOnly = true)
@RequiredArgsConstructor
public class DelegatingRecordHoldingLoader implements RecordHoldingLoader {

    @NonNull
    private final RecordHoldingEntityLoader recordHoldingEntityLoader;

    @NonNull
    private final Converter<List<? extends RecordHoldingEntity>, List<RecordHolding>> entitiesToRecordHoldingConverter;

    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @Override
    public RecordHolding getById(@NonNull final UUID id) throws ItemNotFoundException {
        // An unknown id fails with ItemNotFoundException carrying RecordHolding and the id.
        final var entity = recordHoldingEntityLoader.findById(id)
            .orElseThrow(() -> new ItemNotFoundException(RecordHolding.class, id));

        return ListUtil.convertSingle(entity, entitiesToRecordHoldingConverter);
    }

    @Override
    public List<RecordHolding> getAllByRecordId(@NonNull final UUID recordId) {
        final List<RecordHoldingEntity> entities = recordHoldingEntityLoader.findAllByRecordId(recordId);
        return entitiesToRecordHoldingConverter.convert(entities);
    }

    @Override
    public List<RecordHolding> getAllByRecordIdAndRootDepartment(@NonNull final UUID recordId,
                                                                 @NonNull final Department rootDepartment) {

        // The list includes the root itself, so holdings placed directly in the root department
        // are found too.
        final List<Department> subdepartments = departmentAccessor.getAllSubdepartmentsIncludingThis(rootDepartment);

        return getAllByRecordIdsAndDepartments(Set.of(recordId), subdepartments);
    }

    @Override
    public Optional<RecordHolding> getByRecordIdAndDepartment(@NonNull final UUID recordId,
                                                              @NonNull final Department department) {

        // The combined query for one record and one department goes to DataUtils.requireMaxOne.
        // The class and a record/department description are passed along to identify the lookup.
        return DataUtils.requireMaxOne(getAllByRecordIdsAndDepartments(Set.of(recordId), Set.of(department)),
            RecordHolding.class,
            "record=%s,department=%s".formatted(recordId, department));
    }

    @Override
    public List<RecordHolding> getAllByRecordIdsAndDepartments(@NonNull final Collection<UUID> recordIds,
                                                               @NonNull final Collection<Department> departments) {

        // Departments are reduced to their ids, so with record R and departments 5 and 7 the query
        // is for record ids {R} and department ids [5, 7].
        final List<RecordHoldingEntity> entities = recordHoldingEntityLoader.findAllByRecordIdInAndDepartmentIdIn(
            recordIds, ListUtil.getListOfIds(departments));

        return entitiesToRecordHoldingConverter.convert(entities);
    }

}
