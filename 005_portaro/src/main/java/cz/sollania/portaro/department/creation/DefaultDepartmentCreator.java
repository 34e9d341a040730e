/*
 * Creates and persists a new department from a creation command. It first saves a
 * "department-creation" event for the current user and department. It then builds the Department
 * from an id generated in the context of the current department, an order derived from all
 * existing departments, the command's fields, the default account unit id and the new event's id.
 * Finally it hands the department to the saver.
 */
package cz.sollania.portaro.department.creation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultDepartmentCreator implements DepartmentCreator {

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> departmentIdGenerator;

    @NonNull
    private final Saver<Department, ?> departmentSaver;

    @NonNull
    private final AllValuesProvider<Department> departmentLoader;

    @NonNull
    private final Eventer eventer;

    @Override
    public Department createDepartment(DepartmentCreationCommand creationCommand, Department currentDepartment, UserAuthentication currentAuth) {
        // The event is saved first because its id is stored in the new department; if saving the
        // event throws, no department is built or saved.
        Event creationEvent = eventer.save("department-creation", currentAuth, currentDepartment, null);
        Department department = new Department(
                departmentIdGenerator.getOn(currentDepartment), 
                creationCommand.name(), 
                getNewOrder(), 
                null, 
                creationCommand.parentId(), 
                creationCommand.exemplarable(),
                creationCommand.sigla(), 
                creationCommand.online(), 
                creationCommand.central(), 
                Department.DEFAULT_ACCOUNT_UNIT_ID, 
                null, 
                creationEvent.getId(), 
                null, 
                null,
                creationCommand.syncId()
        );
        // The saver's result is not used, so the caller gets the locally built instance.
        departmentSaver.save(department);
        return department;
    }

    /**
     * Loads every existing department on each creation and delegates the choice of the next order
     * value to Ordered.getNewOrder.
     */
    private Integer getNewOrder() {
        return Ordered.getNewOrder(departmentLoader.getAll());
    }

}
