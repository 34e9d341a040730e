/*
 * Serves departments over REST under /api/departments. It lists all departments or only those tied
 * to one location, returns a single department, creates a domained department and activates a
 * department. Path and request parameters arrive as Department and Location objects already
 * converted by the framework, so the read handlers only delegate or return them. The create and
 * activate handlers pass the caller's authentication and current department to the creator or
 * activator, which do the work. A separate endpoint checks a proposed server URL for uniqueness,
 * so a form can validate that field before it is submitted.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.RedirectionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.domaineddepartment.DepartmentActivator;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreationRequest;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreator;
import cz.sollania.portaro.domaineddepartment.UniquenessResolver;
import cz.sollania.portaro.event.ActivationCommand;
import cz.sollania.portaro.event.ActivationRequest;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/departments")
@ResponseBody
@RequiredArgsConstructor
public class DepartmentApiController extends GenericApiController {

    /**
     * Supplies the full, unfiltered list returned by getAll.
     */
    @NonNull
    private final AllValuesProvider<Department> departmentLoader;
    @NonNull
    private final DepartmentLocationRelationLoader departmentLocationRelationLoader;
    @NonNull
    private final DomainedDepartmentCreator domainedDepartmentCreator;
    @NonNull
    private final DepartmentActivator departmentActivator;
    /**
     * Checks server URLs for uniqueness; in this controller only validateServerUrl uses it.
     */
    @NonNull
    private final UniquenessResolver<String> serverUrlUniquenessResolver;

    @GetMapping
    public List<Department> getAll() {
        return departmentLoader.getAll();
    }

    /**
     * Spring picks this handler over getAll whenever the request carries a location parameter.
     */
    @GetMapping(params = "location")
    public List<Department> getAllByLocation(@RequestParam("location") Location location) {
        // The single location is wrapped in a one-element list because the loader accepts a
        // collection of locations.
        return departmentLocationRelationLoader.getAllByLocations(List.of(location));
    }

    @GetMapping("{department}")
    public Department getById(@PathVariable("department") Department department) {
        // The department was already resolved from the path id by a registered converter, so it is
        // returned as is.
        return department;
    }

    /**
     * The body is checked through ValidFormObject before this runs, and the same creation runs
     * whether or not an id is in the path.
     */
    @PostMapping({"", "{department}"})
    public ActionResponse save(
            @RequestBody @ValidFormObject DomainedDepartmentCreationRequest domainedDepartment,
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        domainedDepartmentCreator.createDepartment(currentAuth, currentDepartment, domainedDepartment);
        // After creation the client is sent to the new department's server URL, forced into the
        // current window.
        return new RedirectionResponse(domainedDepartment.getServerUrl()).withForceCurrentWindow();
    }

    @PostMapping("{department}/activate")
    public ActionResponse activate(
            @PathVariable("department") Department department,
            @RequestBody @ValidFormObject ActivationRequest request,
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        // The activation command pairs the initiator from the request body with the department
        // taken from the path.
        departmentActivator.activateDepartment(
                currentAuth,
                currentDepartment,
                new ActivationCommand(request.getInitiator(), department)
        );
        return new FinishedActionResponse(Texts.ofNative("Knihovna byla úspěšně aktivována"));
    }

    @PostMapping("/validity/serverUrl")
    public Validity validateServerUrl(@RequestBody RemoteValidationRequest<String> remoteValidationRequest) {
        // The check runs with a newly built default Scope.
        boolean unique = serverUrlUniquenessResolver.isUnique(remoteValidationRequest.getValue(), new UniquenessResolver.Scope());
        // The outcome is reported for the serverUrl field under the rule unique, with the
        // already-taken message code attached for when the value is not unique.
        return new Validity("serverUrl", "unique", unique, Texts.ofMessageCoded("validation.ItIsAlreadyTaken"));
    }

}
