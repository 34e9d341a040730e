/*
 * Wraps another RecordHoldingLoader and removes every holding that carries a deletion event from
 * its results, so callers of this loader see deleted holdings as absent. Each list method passes
 * its arguments straight to the delegate and filters the returned list with one shared predicate.
 * The single-holding lookups either throw or go through the filtered batch method, so no query
 * path here returns a deleted holding.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class DeletedHoldingsFilteringRecordHoldingLoader implements RecordHoldingLoader {

    @NonNull
    RecordHoldingLoader delegate;
    /**
     * Only the deletion event counts here: a holding that is discarded but not deleted still
     * passes and is returned.
     */
    Predicate<RecordHolding> recordHoldingIsNotDeletedPredicate = recordHolding -> !recordHolding.isDeleted();

    @Override
    public RecordHolding getById(@NonNull UUID id) throws ItemNotFoundException {
        // A deleted holding raises the same ItemNotFoundException as a missing one, so callers
        // cannot tell the two apart.
        return Optional.of(delegate.getById(id))
                .filter(recordHoldingIsNotDeletedPredicate)
                .orElseThrow(() -> new ItemNotFoundException(RecordHolding.class, id));
    }

    @Override
    public List<RecordHolding> getAllByRecordId(@NonNull UUID recordId) {
        return ListUtil.filter(delegate.getAllByRecordId(recordId), recordHoldingIsNotDeletedPredicate);
    }

    @Override
    public List<RecordHolding> getAllByRecordIdAndRootDepartment(
            @NonNull UUID recordId, @NonNull Department rootDepartment
    ) {
        return ListUtil.filter(
                delegate.getAllByRecordIdAndRootDepartment(recordId, rootDepartment),
                recordHoldingIsNotDeletedPredicate
        );
    }

    /**
     * Goes through this class's filtered batch query with one-element sets rather than the
     * delegate's own single lookup, so the at-most-one check runs on holdings already stripped of
     * deleted ones.
     */
    @Override
    public Optional<RecordHolding> getByRecordIdAndDepartment(@NonNull UUID recordId, @NonNull Department department) {
        // An existing but deleted holding for the department becomes an empty Optional; it does not
        // count against the one not deleted.
        return DataUtils.requireMaxOne(getAllByRecordIdsAndDepartments(Set.of(recordId), Set.of(department)),
                RecordHolding.class, "record=%s,department=%s".formatted(recordId, department));
    }

    @Override
    public List<RecordHolding> getAllByRecordIdsAndDepartments(
            @NonNull Collection<UUID> recordIds, @NonNull Collection<Department> departments
    ) {
        return ListUtil.filter(
                delegate.getAllByRecordIdsAndDepartments(recordIds, departments),
                recordHoldingIsNotDeletedPredicate
        );
    }

    @Override
    public List<RecordHolding> getAllByDepartments(@NonNull Collection<Department> departments) {
        return ListUtil.filter(delegate.getAllByDepartments(departments), recordHoldingIsNotDeletedPredicate);
    }

}
