/*
 * Exposes placement management over REST by building the location and department API controllers
 * from injected loaders, savers, deleters and department services, plus a converter that turns a
 * LocationRequest into the LocationWithDepartments the saver takes. The controllers receive their
 * collaborators only through their constructors, so this class decides which instances they share.
 * Once the application is ready it registers the permissions for the placement actions.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.activation.DepartmentActivator;
import cz.sollania.portaro.department.creation.DepartmentCreator;
import cz.sollania.portaro.department.deletion.DepartmentDeleter;
import cz.sollania.portaro.department.editation.DepartmentUpdater;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreator;
import cz.sollania.portaro.domaineddepartment.UniquenessResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.location.LocationWithDepartments;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.web.rest.placement.DepartmentApiController;
import cz.sollania.portaro.view.web.rest.placement.LocationApiController;
import cz.sollania.portaro.view.web.rest.placement.LocationRequest;
import cz.sollania.portaro.view.web.rest.placement.LocationRequestToLocationWithDepartmentsConverter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;

@Configuration
@RequiredArgsConstructor
public class PlacementViewConfig {

	@NonNull
	private final PermissionRegistry permissionRegistry;
	@NonNull
	private final PermissionFactory permissionFactory;
	/**
	 * Typed as a HierarchyLoader of departments and handed to DepartmentApiController as such.
	 */
	@NonNull
	private final HierarchyLoader<Department> departmentAccessor;
	@NonNull
	private final Codebook<Location, Integer> locationLoader;
	@NonNull
	private final DepartmentLocationRelationLoader departmentLocationRelationLoader;
	@NonNull
	private final Saver<LocationWithDepartments, LocationWithDepartments> locationWithDepartmentsSaver;
	@NonNull
	private final Deleter<Location> locationDeleter;
	@NonNull
	private final DomainedDepartmentCreator domainedDepartmentCreator;
	@NonNull
	private final DepartmentActivator departmentActivator;
	@NonNull
	private final UniquenessResolver<String> serverUrlUniquenessResolver;
	@NonNull
	private final DepartmentCreator departmentcreator;
	@NonNull
	private final DepartmentUpdater departmentUpdater;
	@NonNull
	private final DepartmentDeleter departmentDeleter;
	
	/**
	 * The request converter is obtained through the proxied bean method, so the controller and any
	 * other user of that bean share one instance.
	 */
	@Bean
	public LocationApiController locationApiController() {
		return new LocationApiController(locationLoader, departmentLocationRelationLoader,
				locationWithDepartmentsSaver, locationDeleter, locationRequestToLocationWithDepartmentsConverter());
	}
	
	/**
	 * The bean takes its name from the method, departmentController, not from the controller
	 * class.
	 */
	@Bean
	public DepartmentApiController departmentController() {
		return new DepartmentApiController(departmentAccessor, domainedDepartmentCreator, departmentActivator,
				serverUrlUniquenessResolver, departmentDeleter, departmentcreator, departmentUpdater);
	}
	
	@Bean
	public Converter<LocationRequest, LocationWithDepartments> locationRequestToLocationWithDepartmentsConverter() {
		return new LocationRequestToLocationWithDepartmentsConverter();
	}
	
	/**
	 * Runs after all beans exist and maps each security action to an edit-action permission built
	 * from a number, passed as it stands.
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void registerPermissions() {
		permissionRegistry.add(SecurityActions.PLACEMENTS_SHOW, permissionFactory.editAction(4410));
		permissionRegistry.add(SecurityActions.PLACEMENT_CREATE, permissionFactory.editAction(4411));
		permissionRegistry.add(SecurityActions.LOCATION_EDIT, permissionFactory.editAction(4412));
		permissionRegistry.add(SecurityActions.LOCATION_DELETE, permissionFactory.editAction(4413));
		// DEPARTMENT_EDIT and DEPARTMENT_DELETE reuse the numbers of LOCATION_EDIT and
		// LOCATION_DELETE, 4412 and 4413, so changing one pair's number leaves the other pair as
		// it is.
		permissionRegistry.add(SecurityActions.DEPARTMENT_EDIT, permissionFactory.editAction(4412));
		permissionRegistry.add(SecurityActions.DEPARTMENT_DELETE, permissionFactory.editAction(4413));
	}
	
}
