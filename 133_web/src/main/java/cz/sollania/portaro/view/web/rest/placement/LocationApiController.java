/*
 * Serves the location REST API: listing locations with their departments, fetching one location,
 * listing a department's locations, saving and deleting. Reads go through the location codebook
 * and the department-location relation loader. Saving converts the request into a location with
 * departments and hands it to the saver, after a permission check chosen by whether the location
 * already exists. Listing can also report, per location, whether the caller may edit or delete it.
 */
package cz.sollania.portaro.view.web.rest.placement;

import com.fasterxml.jackson.annotation.JsonCreator;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.location.LocationWithDepartments;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/locations")
@ResponseBody
@Slf4j
@RequiredArgsConstructor
public class LocationApiController extends GenericApiController {

    /**
     * Codebook lookups by integer id, used both to list all locations and to tell new from
     * existing ones on save.
     */
    @NonNull private final Codebook<Location, Integer> locationLoader;
    @NonNull private final DepartmentLocationRelationLoader departmentLocationRelationLoader;
    @NonNull private final Saver<LocationWithDepartments, ?> locationWithDepartmentsSaver;
    @NonNull private final Deleter<Location> locationDeleter;
    /**
     * Turns a save request into the location plus its department links that the saver stores.
     */
    @NonNull private final Converter<LocationRequest, LocationWithDepartments> locationRequestToLocationWithDepartmentsConverter;

    @GetMapping
    public List<Location> getAll(@RequestParam(value = "viewable", defaultValue = "false") boolean viewable, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Each location triggers its own relation lookup, so the work grows with the number of
        // locations; with viewable=true two permission checks are added per location.
        return ListUtil.convert(locationLoader.getAll(), location -> {
            List<Department> depsByLocation = departmentLocationRelationLoader.getAllByLocations(List.of(location));
            if (viewable) {
                boolean editable = securityManager.can(SecurityActions.LOCATION_EDIT, currentAuth, ctx, location);
                boolean deletable = securityManager.can(SecurityActions.LOCATION_DELETE, currentAuth, ctx, location);
                // Both flags are evaluated against the current department context, so the same
                // user can see different flags in different departments.
                return new ViewableLocationWithDepartments(location, depsByLocation, editable, deletable);
            } else {
                return new LocationWithDepartments(location, depsByLocation);
            }
        });
    }

    /**
     * The .* pattern lets the whole path segment, including dots, reach the Location conversion.
     */
    @GetMapping("{location:.*}")
    public Location getById(@PathVariable("location") Location location) {
        return location;
    }

    /**
     * Selected instead of getAll only when a department query parameter is present.
     */
    @GetMapping(params = "department")
    public List<Location> getAllByDepartment(@RequestParam("department") Department department) {
        return departmentLocationRelationLoader.getAllByDepartments(List.of(department));
    }

    /**
     * Handles both the bare path and a path with a location, but the path value is not bound; only
     * the id in the body decides which location is saved.
     */
    @PostMapping({"", "{location:.*}"})
    public ActionResponse save(@RequestBody @ValidFormObject LocationRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // existing location needs edit permission, new one needs create permission
        Optional.ofNullable(request.id()).flatMap(locationLoader::findById)
                .ifPresentOrElse(
                        location -> securityManager.throwIfCannot(SecurityActions.LOCATION_EDIT, currentAuth, ctx, location),
                        () -> securityManager.throwIfCannot(SecurityActions.PLACEMENT_CREATE, currentAuth, ctx)
                );
        // Conversion and saving happen only after the permission check has passed.
        LocationWithDepartments locationWithDepartments = locationRequestToLocationWithDepartmentsConverter.convert(request);
        locationWithDepartmentsSaver.save(locationWithDepartments);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }

    @DeleteMapping("{location:.*}")
    public ActionResponse delete(@PathVariable("location") Location location, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The delete permission is checked for this specific location before the deleter is
        // called.
        securityManager.throwIfCannot(SecurityActions.LOCATION_DELETE, currentAuth, ctx, location);
        locationDeleter.delete(location);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    /**
     * Adds the caller's edit and delete rights to a location with its departments; the Lombok
     * getters expose the two flags so they are serialized with the rest.
     */
    @Getter
    public static class ViewableLocationWithDepartments extends LocationWithDepartments {
        /**
         * Package-private and not final; set only by the constructor.
         */
        boolean editable;
        boolean deletable;

        @JsonCreator
        public ViewableLocationWithDepartments(Location target, List<Department> departments, boolean editable, boolean deletable) {
            super(target, departments);
            this.editable = editable;
            this.deletable = deletable;
        }
    }
}
