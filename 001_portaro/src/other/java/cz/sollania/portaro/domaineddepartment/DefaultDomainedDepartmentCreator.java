/*
 * Creates a new department from a form request. It first saves a "domained-department-creation"
 * event, then converts the request together with that event into a department entity and saves it.
 * It then creates a location linked to the department and stores the requested server URL as a
 * custom setting keyed by the new department's id. The location and the setting both read the
 * department's name or id from the saved entity, so they come after the entity is saved.
 */
package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.location.LocationImpl;
import cz.sollania.portaro.location.LocationWithDepartments;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingTypeId;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultDomainedDepartmentCreator implements DomainedDepartmentCreator {

    @NonNull
    private final DomainedDepartmentCreationRequestToDepartmentEntityConverter creationRequestToDepartmentDtoConverter;
    @NonNull
    private final Saver<DepartmentEntity> departmentEntitySaver;
    @NonNull
    private final Saver<CustomSetting<String>> customSettingSaver;
    @NonNull
    private final Saver<LocationWithDepartments> locationWithDepartmentsSaver;
    @NonNull
    private final AllValuesProvider<Location> locationLoader;
    @NonNull
    private final SettingTypeId portaroUrlSettingTypeId;
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final CustomSettingLoader customSettingLoader;

    @Override
    public void createDepartment(UserAuthentication currentAuth, Department currentDepartment, @NonNull DomainedDepartmentCreationRequest creationRequest) {
        // The event carries no payload; it is created first so the converter can tie the new
        // entity to it.
        Event creationEvent = eventer.save("domained-department-creation", currentAuth, currentDepartment, null);
        DepartmentEntity departmentEntity = creationRequestToDepartmentDtoConverter.convert(creationRequest, creationEvent);
        departmentEntitySaver.save(departmentEntity);
        saveLocationAndRelation(new Department(departmentEntity));
        saveNewDepartmentServerUrl(creationRequest.getServerUrl(), departmentEntity.getId());
    }

    private void saveLocationAndRelation(Department department) {
        // The location has no id yet, and it is placed after all existing locations in order.
        LocationImpl location = new LocationImpl(null, department.getName(), createLocationCode(department), getNewLocationOrder());
        locationWithDepartmentsSaver.save(new LocationWithDepartments(location, List.of(department)));
    }

    private int getNewLocationOrder() {
        // All locations are loaded on each creation to work out the next order value.
        return Ordered.getNewOrder(locationLoader.getAll());
    }

    // Code is built from the initial letters of the department name's words
    private String createLocationCode(Department department) {
        String departmentName = department.getName();
        // "\B." drops every character that does not start a word, and "\P{L}" drops non-letters.
        // "City Library" gives "CL", and "Branch 2" gives "B" because the digit is removed.
        String code = departmentName.replaceAll("\\B.|\\P{L}", "")
                .toUpperCase();
        if (code.isEmpty()) {
            // Used when the name has no letters, e.g. "123" with id 42 gives "LOC-42".
            code = "LOC-%s".formatted(department.getId());
        }
        return code;
    }

    private void saveNewDepartmentServerUrl(@NonNull String newDepartmentServerUrl, @NonNull Integer newDepartmentId) {
        CustomSettingId customSettingId = new CustomSettingId(portaroUrlSettingTypeId, newDepartmentId, null);
        // An existing setting for this id supplies its UUID, so the saved setting carries the same
        // UUID.
        CustomSetting<String> loadedCustomSetting = customSettingLoader.getByCompleteIdOrCreateEmpty(customSettingId);
        customSettingSaver.save(new CustomSetting<>(customSettingId, newDepartmentServerUrl, null, loadedCustomSetting.getUuid()));
    }

}
