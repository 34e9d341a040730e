/*
 * Answers record holding queries by calling the entity repository and passing the entities through
 * a list converter into RecordHolding objects. Each lookup runs in a read-only transaction.
 * Department arguments are reduced to their ids before querying, and the single-holding and
 * subtree lookups are built on the record-and-departments query.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class DelegatingRecordHoldingLoader implements RecordHoldingLoader {

    @NonNull
    private final RecordHoldingEntityLoader recordHoldingEntityLoader;

    @NonNull
    private final Converter<List<? extends RecordHoldingEntity>, List<RecordHolding>> entitiesToRecordHoldingConverter;

    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;

    @Override
    @Transactional(readOnly = true)
    public RecordHolding getById(final @NonNull UUID id) throws ItemNotFoundException {
        // A missing id raises ItemNotFoundException naming RecordHolding and the id, rather than
        // returning an empty result.
        final RecordHoldingEntity entity = recordHoldingEntityLoader.findById(id)
                .orElseThrow(() -> new ItemNotFoundException(RecordHolding.class, id));
        // The single entity goes through the same list converter via ListUtil.convertSingle, so
        // single and list lookups map entities the same way.
        return ListUtil.convertSingle(entity, entitiesToRecordHoldingConverter);
    }

    @Override
    @Transactional(readOnly = true)
    public List<RecordHolding> getAllByRecordId(final @NonNull UUID recordId) {
        final List<RecordHoldingEntity> entities = recordHoldingEntityLoader.findAllByRecordId(recordId);
        return entitiesToRecordHoldingConverter.convert(entities);
    }

    @Override
    @Transactional(readOnly = true)
    public List<RecordHolding> getAllByRecordIdAndRootDepartment(
            final @NonNull UUID recordId,
            final @NonNull Department rootDepartment) {
        // The root is expanded into its department subtree by the hierarchy loader, so this
        // record's holdings in any department of that subtree are returned.
        final List<Department> subdepartments = departmentAccessor.getAllByScope(rootDepartment, HierarchyLoadScope.SUBTREE);
        return getAllByRecordIdsAndDepartments(Set.of(recordId), subdepartments);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<RecordHolding> getByRecordIdAndDepartment(final @NonNull UUID recordId, final @NonNull Department department) {
        // Wraps both arguments in single-element sets and reuses the batch query;
        // DataUtils.requireMaxOne turns the result into an Optional, with the record and
        // department in the label it is given. AppserverRecordHoldingUpserter calls this both
        // before and after its appserver request.
        return DataUtils.requireMaxOne(
                getAllByRecordIdsAndDepartments(Set.of(recordId), Set.of(department)),
                RecordHolding.class,
                "record=%s,department=%s".formatted(recordId, department)
        );
    }

    @Override
    @Transactional(readOnly = true)
    public List<RecordHolding> getAllByRecordIdsAndDepartments(final @NonNull Collection<UUID> recordIds, final @NonNull Collection<Department> departments) {
        final List<RecordHoldingEntity> entities = recordHoldingEntityLoader.findAllByRecordIdInAndDepartmentIdIn(recordIds, ListUtil.getListOfIds(departments));
        return entitiesToRecordHoldingConverter.convert(entities);
    }

    @Override
    @Transactional(readOnly = true)
    public List<RecordHolding> getAllByDepartments(final @NonNull Collection<Department> departments) {
        // No record filter is applied, so every holding in the given departments is loaded.
        final List<RecordHoldingEntity> entities = recordHoldingEntityLoader.findAllByDepartmentIdIn(ListUtil.getListOfIds(departments));
        return entitiesToRecordHoldingConverter.convert(entities);
    }

}
