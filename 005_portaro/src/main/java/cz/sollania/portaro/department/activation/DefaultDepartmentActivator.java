/*
 * Activates a department that is not yet active by recording an activation event and linking the
 * event's id to the department. The event is saved first so that its id exists. The department is
 * then reloaded by id, updated and saved, and the command's own entity is given the same id.
 */
package cz.sollania.portaro.department.activation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.event.ActivationCommand;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultDepartmentActivator implements DepartmentActivator {
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final Saver<Department, DepartmentEntity> departmentSaver;
    @NonNull private final Eventer eventer;


    @SuppressWarnings("PatternVariableCanBeUsed")
    @Override
    public void activateDepartment(UserAuthentication currentAuth, Department currentDepartment, @NonNull ActivationCommand<Department> activationCommand) {
        // Rejects a repeat activation instead of creating a second event for an already active
        // department.
        if (activationCommand.getEntity().isActive()) {
            throw new IllegalStateException("Cannot activate already activated department");
        }

        Event activationEvent = eventer.save("department-activation", currentAuth, currentDepartment, new DepartmentActivationEventData(
                activationCommand.getInitiator().getId(),
                activationCommand.getEntity().getId()
        ));

        // Department znovu načteme podle id a uložíme s id aktivační události.
        Department department = departmentLoader.getById(activationCommand.getEntity().getId());
        department.setActivationEventId(activationEvent.getId());
        departmentSaver.save(department);
        // Setting the id on the command's entity as well keeps the caller's in-memory copy in step
        // with what was saved.
        activationCommand.getEntity().setActivationEventId(activationEvent.getId());
    }


    private record DepartmentActivationEventData(
            @NonNull Object initiatorUserId,
            @NonNull Object entityId
    ) {}
}
