/*
 * Builds an unsaved Department from a creation request and the event that records the creation.
 * The name, parent id, exemplarable flag and sigla come from the request. The id and order are
 * computed from all departments the loader currently returns, and the account unit is the default
 * constant.
 */
package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Converts {@link DomainedDepartmentCreationRequest} into {@link Department department}
 * by enhancing {@link Department department's} properties with the rest of required values:
 *   - unique integer id
 *   - order
 *   - account unit (default account unit)
 */
@RequiredArgsConstructor
public class DomainedDepartmentCreationRequestToDepartmentConverter {

    @NonNull
    private final AllValuesProvider<Department> departmentLoader;
    
    public Department convert(
            @NonNull DomainedDepartmentCreationRequest creationRequest,
            Event creationEvent) {

        // A null parent, exemplarable value or creation event ends in NullPointerException before
        // the Department is constructed.
        return new Department(
                getNewId(),
                creationRequest.getName(),
                getNewOrder(),
                null,
                creationRequest.getParentDepartment().getId(),
                Objects.requireNonNull(creationRequest.getExemplarable()),
                creationRequest.getSigla(),
                true,
                false,
                Department.DEFAULT_ACCOUNT_UNIT_ID,
                null,
                creationEvent.getId(),
                null,
                null,
                null);
    }
    
    /**
     * Each helper calls getAll separately, so one conversion loads the department list twice.
     */
    private Integer getNewId() {
        return Identified.getNewIntId(departmentLoader.getAll());
    }
    
    private Integer getNewOrder() {
        return Ordered.getNewOrder(departmentLoader.getAll());
    }
}
