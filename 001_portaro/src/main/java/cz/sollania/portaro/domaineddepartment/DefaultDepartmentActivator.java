/*
 * Activates a department. It writes a "department-activation" event and then stores that event's
 * id on the department's persisted entity. A department that is already active is rejected before
 * any event is written. The event is saved first because its id is needed on the entity.
 */
package cz.sollania.portaro.domaineddepartment;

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

    @NonNull
    private final ByIdLoadable<DepartmentEntity, Integer> departmentEntityLoader;
    @NonNull
    private final Saver<DepartmentEntity, ?> departmentEntitySaver;
    @NonNull
    private final Eventer eventer;

    @Override
    public void activateDepartment(UserAuthentication currentAuth, Department currentDepartment, ActivationCommand<Department> activationCommand) {
        if (activationCommand.getEntity().isActive()) {
            throw new IllegalStateException("Cannot activate already activated department");
        }
        // The event payload records who initiated the activation and which department it targets.
        Event activationEvent = eventer.save("department-activation", currentAuth, currentDepartment, new DepartmentActivationEventData(activationCommand.getInitiator().getId(), activationCommand.getEntity().getId()));
        // The entity is loaded fresh by id, so the event id is set on the stored record and not on
        // the command's Department object.
        DepartmentEntity departmentEntity = departmentEntityLoader.getById(activationCommand.getEntity().getId());
        departmentEntity.setActivationEventId(activationEvent.getId());
        departmentEntitySaver.save(departmentEntity);
    }

    private record DepartmentActivationEventData(
            @NonNull Object initiatorUserId,
            @NonNull Object entityId
    ) {
    }

}
