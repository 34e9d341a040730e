package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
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

import org.springframework.util.Assert;

/**
 * Default implementation of {@link DomainedDepartmentCreator}, which
 * 
 *   * saves the new {@link Department department} (assigned to the {@link DomainedDepartmentCreationRequest#getParentDepartment() parent department}),
 *   * saves a new {@link LocationWithDepartments location} mapped onto the new department,
 *   * saves the server URL setting of the new department.
 */
@RequiredArgsConstructor
public class DefaultDomainedDepartmentCreator implements DomainedDepartmentCreator {
    
    @NonNull
    private final DomainedDepartmentCreationRequestToDepartmentConverter creationRequestToDepartmentDtoConverter;
    
    @NonNull
    private final Saver<Department, DepartmentEntity> departmentSaver;

    @NonNull
    private final ByIdOptLoadable<Department, Integer> departmentLoader;
    
    @NonNull
    private final Saver<CustomSetting<String>, ?> customSettingSaver;

    @NonNull
    private final Saver<LocationWithDepartments, LocationWithDepartments> locationWithDepartmentsSaver;

    @NonNull
    private final AllValuesProvider<Location> locationLoader;
    
    @NonNull
    private final SettingTypeId portaroUrlSettingTypeId;
    
    @NonNull
    private final Eventer eventer;

    @NonNull
    private final CustomSettingLoader customSettingLoader;
    
    @Override
    public void createDepartment(
            UserAuthentication currentAuth,
            Department currentDepartment,
            @NonNull DomainedDepartmentCreationRequest creationRequest) {

        // save event
        Event creationEvent = eventer.save("domained-department-creation", currentAuth, currentDepartment, null);

        // create department dto
        Department department = creationRequestToDepartmentDtoConverter.convert(
                creationRequest,
                creationEvent);

        // The converter assigns the id from the currently loaded departments, so this check stops
        // a save over an existing department if that list and the store disagree; it throws
        // IllegalStateException before anything is written, though the creation event is already
        // saved.
        Assert.state(departmentLoader.findById(department.getId()).isEmpty(),
                     "Can not create %s with id of %s, because it already exists".formatted(Department.class, department.getId()));
        
        // save department
        departmentSaver.save(department);

        // save location and relation to department
        saveLocationAndRelation(department);

        // save new department serverUrl
        saveNewDepartmentServerUrl(
                creationRequest.getServerUrl(),
                department.getId());
    }

    private void saveLocationAndRelation(Department department) {
        // Null id leaves the location id to the saver; the order comes after all existing
        // locations.
        LocationImpl location = new LocationImpl(null, department.getName(), createLocationCode(department), getNewLocationOrder());
        locationWithDepartmentsSaver.save(new LocationWithDepartments(location, List.of(department)));
    }

    private int getNewLocationOrder() {
        return Ordered.getNewOrder(locationLoader.getAll());
    }

    private String createLocationCode(Department department) {
        // take first letter of every composing word and connect them together into uppercase letters
        String departmentName = department.getName();
        // Removes every character not at a word start and every non-letter, keeping initials:
        // "Central City Library" gives "CCL". Digits and punctuation never survive, so a name like
        // "123 - 45" yields an empty code. (?U) counts accented letters as word letters, so
        // "Městská knihovna" gives "MK".
        String code = departmentName.replaceAll("(?U)\\B.|\\P{L}", "").toUpperCase();
        // if this algorithm produced empty string, then fall back to the default id-based name
        if (code.isEmpty()) {
            // Fallback keeps the location code non-empty, for example "LOC-17" for department id
            // 17.
            code = "LOC-%s".formatted(department.getId());
        }
        return code;
    }

    private void saveNewDepartmentServerUrl(@NonNull String newDepartmentServerUrl,
                                            @NonNull Integer newDepartmentId) {

        // Keyed by the URL setting type and the new department id only.
        CustomSettingId customSettingId = new CustomSettingId(portaroUrlSettingTypeId, newDepartmentId, null);

        // Reusing the loaded setting's UUID makes this save overwrite an existing server URL
        // setting for the department instead of adding a second one.
        CustomSetting<String> loadedCustomSetting = customSettingLoader.getByCompleteIdOrCreateEmpty(customSettingId);

        customSettingSaver.save(new CustomSetting<>(
                customSettingId,
                newDepartmentServerUrl,
                null,
                loadedCustomSetting.getUuid()));
    }
}
