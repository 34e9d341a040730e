/*
 * Serves the location REST API: lists every location with its departments (optionally with
 * per-user edit and delete flags), lists the locations tied to one department, returns one
 * location, saves one from a validated form request and deletes one. Reads go through the location
 * codebook and the department-location relation loader. Writes turn a LocationRequest into a
 * LocationWithDepartments through the injected converter and pass it to the saver. Permission
 * flags come from the securityManager inherited from GenericApiController.
 */
package cz.sollania.portaro.view.web.rest;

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
@RequiredArgsConstructor
@Slf4j
public class LocationApiController
		extends GenericApiController {

	@NonNull
	private final Codebook<Location, Integer> locationLoader;
	@NonNull
	private final DepartmentLocationRelationLoader departmentLocationRelationLoader;
	@NonNull
	private final Saver<LocationWithDepartments> locationWithDepartmentsSaver;
	@NonNull
	private final Deleter<Location> locationDeleter;
	@NonNull
	private final Converter<LocationRequest, LocationWithDepartments> locationRequestToLocationWithDepartmentsConverter;

	/**
	 * Handles GET /api/locations when no department parameter is sent. Each location gets its own
	 * relation lookup, so a list of N locations makes N department queries.
	 */
	@GetMapping
	public List<Location> getAll(@RequestParam(value = "viewable", defaultValue = "false") boolean viewable, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
		return ListUtil.convert(locationLoader.getAll(), i -> {
			Location source = (Location) i;
			List<Department> depsByLocation = this.departmentLocationRelationLoader.getAllByLocations(List.of(source));
			// With viewable=true the method returns ViewableLocationWithDepartments, whose
			// editable and deletable flags are checked for the current user and department against
			// this location. With the default false it returns the plain pairing and makes no
			// permission checks.
			if (viewable) {
				boolean editable = this.securityManager.can(SecurityActions.PLACEMENT_EDIT, currentAuth, currentDepartment, source);
				boolean deletable = this.securityManager.can(SecurityActions.PLACEMENT_DELETE, currentAuth, currentDepartment, source);

				return new ViewableLocationWithDepartments(source, depsByLocation, editable, deletable);
			}
			return new LocationWithDepartments(source, depsByLocation);
		});
	}


	/**
	 * The .* pattern lets the segment hold any characters, dots included. Spring binds the segment
	 * to a Location before the method runs, so the body only echoes it.
	 */
	@GetMapping("{location:.*}")
	public Location getById(@PathVariable("location") Location location) {
		return location;
	}

	/**
	 * params = "department" makes Spring pick this method over getAll whenever a department query
	 * parameter is present. The viewable flag is then not read.
	 */
	@GetMapping(params = "department")
	public List<Location> getAllByDepartment(@RequestParam("department") Department department) {
		return this.departmentLocationRelationLoader.getAllByDepartments(List.of(department));
	}

	/**
	 * Answers POST on the collection path and on a single-location path alike. The path segment is
	 * never read, because the record's id travels in the body.
	 */
	@PostMapping({"", "{location:.*}"})
	public ActionResponse save(@RequestBody @ValidFormObject LocationRequest request) {
		// The body has already passed bean validation through @ValidFormObject, so code, name and
		// order meet the LocationRequest constraints here.
		LocationWithDepartments locationWithDepartments = locationRequestToLocationWithDepartmentsConverter.convert(request);

		this.locationWithDepartmentsSaver.save(locationWithDepartments);

		return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
	}

	@DeleteMapping("{location:.*}")
	public ActionResponse delete(@PathVariable("location") Location location) {
		this.locationDeleter.delete(location);

		return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
	}

	/**
	 * Location plus departments with two permission flags, built only by getAll when viewable is
	 * true.
	 */
	public static class ViewableLocationWithDepartments
			extends LocationWithDepartments {
		@Getter
		boolean editable;
		@Getter
		boolean deletable;

		@JsonCreator
		public ViewableLocationWithDepartments(Location target, List<Department> departments, boolean editable, boolean deletable) {
			super(target, departments);
			this.editable = editable;
			this.deletable = deletable;
		}
	}
}
