/*
 * Applies a department edit request. It loads the stored department and builds a new Department:
 * editable fields come from the request, while the id, record link, account unit, institution,
 * event ids and sync id come from the stored one. Three checks run on that merged result: the
 * linked record is not locked, a non-root department keeps a parent, and the parent chain does not
 * lead back to the department. Only after all three pass is the department saved and its linked
 * record renamed.
 */
package cz.sollania.portaro.department.editation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.record.RecordStatusResolver;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class DefaultDepartmentUpdater implements DepartmentUpdater {

    private final @NonNull ByIdLoadable<Department, Integer> departmentLoader;
    private final @NonNull Saver<Department, DepartmentEntity> departmentSaver;
    private final @NonNull DepartmentRecordUpdater departmentRecordUpdater;
    private final @NonNull ByIdLoadable<cz.sollania.portaro.record.Record, UUID> recordLoader;
    private final @NonNull RecordStatusResolver recordStatusResolver;

    @Override
    public Department updateDepartment(UserAuthentication currentAuth, Department ctx, DepartmentEditationRequest departmentEditationRequest) {

        // The id is taken from the department inside the request; ctx only supplies the context
        // for the lock check and the record edit.
        Department department = departmentLoader.getById(departmentEditationRequest.department().getId());

        Department updatedDepartment = update(
                department,
                departmentEditationRequest
        );

        // Checks run on the merged department so they see the requested parent. Any failure throws
        // before the save, so neither the department nor its record is written.
        throwIfDepartmentRecordIsLockedIfPresent(updatedDepartment, ctx);
        throwIfNonRootDepartmentIsMissingParent(departmentEditationRequest.department(), updatedDepartment);
        throwIfDepartmentHierarchyContainsCycle(updatedDepartment);

        departmentSaver.save(updatedDepartment);
        departmentRecordUpdater.updatedDepartmentRecordIfExists(currentAuth, ctx, updatedDepartment);

        return updatedDepartment;
    }

    /**
     * Skipped when the department has no record id. Otherwise Assert.isTrue throws
     * IllegalArgumentException when the record's status counts as locked in the ctx context.
     */
    private void throwIfDepartmentRecordIsLockedIfPresent(Department updatedDepartment, Department ctx) {
        if (updatedDepartment.getRid() != null) {
            cz.sollania.portaro.record.Record record = recordLoader.getById(updatedDepartment.getRid());
            Assert.isTrue(
                    !recordStatusResolver.isLockedState(record.getStatus(), ctx),
                    "Can not update department %s because department record is locked".formatted(updatedDepartment)
            );
        }
    }

    /**
     * Root status is read from the request's department and the parent from the merged result, so
     * choosing no parent fails for every non-root department.
     */
    private void throwIfNonRootDepartmentIsMissingParent(@NonNull Department department, Department updatedDepartment) {
        if (!department.isRoot() && updatedDepartment.getParentId() == null) {
            throw new IllegalArgumentException("Can not update department %s because department is missing parent department".formatted(updatedDepartment));
        }
    }

    private void throwIfDepartmentHierarchyContainsCycle(@NonNull Department department) {
        if (isRecursivelyDetectedCycle(department.getId(), Optional.ofNullable(department.getParentId()))) {
            throw new IllegalArgumentException("Can not update department %s because departments hierarchy can not contain cycles".formatted(department));
        }
    }

    /**
     * Walks up the parent chain, loading one stored department per call. It returns true on
     * reaching startingId and false at a department without a parent. For example, editing 5 to
     * have parent 7, where stored 7 has parent 5, gives true. Ancestors' parents come from stored
     * data, not from the request.
     */
    private boolean isRecursivelyDetectedCycle(Integer startingId, Optional<Integer> parentId) {
        if (parentId.isEmpty()) {
            return false;
        }
        if (parentId.get().equals(startingId)) {
            return true;
        }
        return isRecursivelyDetectedCycle(
                startingId,
                Optional.ofNullable(departmentLoader.getById(parentId.get()).getParentId())
        );
    }

    private Department update(Department department, DepartmentEditationRequest departmentEditationRequest) {
        // A missing parentDepartment in the request becomes a null parent id.
        return new Department(
                department.getId(),
                departmentEditationRequest.name(),
                departmentEditationRequest.order(),
                department.getRid(),
                departmentEditationRequest.parentDepartment() != null ? departmentEditationRequest.parentDepartment().getId() : null,
                departmentEditationRequest.exemplarable(),
                departmentEditationRequest.sigla(),
                departmentEditationRequest.online(),
                departmentEditationRequest.central(),
                department.getAccountUnitId(),
                department.getInstitutionId(),
                department.getCreationEventId(),
                department.getActivationEventId(),
                department.getDeletionEventId(),
                department.getSyncId()
        );
    }
}
