/*
 * Builds a new DepartmentEntity from a domained-department creation request, filling the fields
 * the request does not carry. Both the id and the order are derived from every department the
 * loader returns, so each conversion reads the full department list twice. The creation event's id
 * is stored on the entity, and the remaining fields get fixed defaults such as two flags and the
 * default account unit.
 */
package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.event.Event;

import java.util.Comparator;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DomainedDepartmentCreationRequestToDepartmentEntityConverter {

    @NonNull
    private final AllValuesProvider<Department> departmentLoader;

    public DepartmentEntity convert(@NonNull DomainedDepartmentCreationRequest creationRequest, Event creationEvent) {
        // The parent department must be present and its id must be an Integer. A request without
        // exemplarable fails here with NullPointerException before any entity is built.
        return new DepartmentEntity(
                getNewId(),
                creationRequest.getName(),
                getNewOrder(),
                null,
                (Integer) creationRequest.getParentDepartment().getId(),
                Objects.requireNonNull(creationRequest.getExemplarable()),
                creationRequest.getSigla(),
                true,
                false,
                Department.DEFAULT_ACCOUNT_UNIT_ID,
                creationEvent.getId(),
                null,
                null,
                null
        );
    }

    private Integer getNewId() {
        // Next id is the highest existing id plus one: ids 3, 5 and 9 give 10, and with no
        // departments orElse(0) gives 1.
        return departmentLoader.getAll().stream().map(Department::getId).max(Comparator.naturalOrder()).orElse(0) + 1;
    }

    private Integer getNewOrder() {
        return Ordered.getNewOrder(departmentLoader.getAll());
    }

}
