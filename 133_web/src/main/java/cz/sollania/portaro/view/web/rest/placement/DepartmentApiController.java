/*
 * Serves the department REST API: reading the current department, listing its subtree, fetching
 * one department, creating, editing, deleting and activating departments, and checking server URL
 * uniqueness. Each path is absolute, since the class-level mapping has no prefix. Handlers that
 * change data first check a SecurityActions permission through the inherited security manager
 * where they do so, then pass a request-derived command to the matching creator, updater, deleter
 * or activator. Creation differs in chaining two steps: the new department is created and then
 * activated at once.
 */
package cz.sollania.portaro.view.web.rest.placement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.conversation.RedirectionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.department.DepartmentRichResponse;
import cz.sollania.portaro.department.activation.DepartmentActivator;
import cz.sollania.portaro.department.creation.DepartmentCreationCommand;
import cz.sollania.portaro.department.creation.DepartmentCreationRequest;
import cz.sollania.portaro.department.creation.DepartmentCreator;
import cz.sollania.portaro.department.deletion.DepartmentDeleter;
import cz.sollania.portaro.department.deletion.DepartmentDeletionCommand;
import cz.sollania.portaro.department.deletion.DepartmentDeletionRequest;
import cz.sollania.portaro.department.editation.DepartmentEditationRequest;
import cz.sollania.portaro.department.editation.DepartmentUpdater;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreationRequest;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreator;
import cz.sollania.portaro.domaineddepartment.UniquenessResolver;
import cz.sollania.portaro.event.ActivationCommand;
import cz.sollania.portaro.event.ActivationRequest;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class DepartmentApiController extends GenericApiController {
    /**
     * Path constants are public so that other code can refer to these endpoints by name.
     */
    public static final String GET_CURRENT_PATH = "/api/departments/ctx";
    public static final String GET_ALL_RICH_PATH = "/api/rich-departments";
    public static final String CREATE_DOMAINED_PATH = "/api/departments/domained";
    public static final String GET_SERVER_URL_VALIDITY_PATH = "/api/departments/validity/serverUrl";
    public static final String CREATE_DEPARTMENT_PATH = "/api/departments";

    @NonNull private final HierarchyLoader<Department> departmentAccessor;
    @NonNull private final DomainedDepartmentCreator domainedDepartmentCreator;
    @NonNull private final DepartmentActivator departmentActivator;
    @NonNull private final UniquenessResolver<String> serverUrlUniquenessResolver;
    @NonNull private final DepartmentDeleter departmentDeleter;
    @NonNull private final DepartmentCreator departmentCreator;
    @NonNull private final DepartmentUpdater departmentUpdater;

    @GetMapping(GET_CURRENT_PATH)
    public DepartmentResponse getCurrent(@CurrentDepartment Department ctx) {
        return DepartmentResponse.map(ctx);
    }

    @GetMapping(GET_ALL_RICH_PATH)
    public List<DepartmentRichResponse> getAll(@CurrentDepartment Department ctx) {
        // Loads the current department together with everything beneath it, orders them by
        // Department.COMPARATOR and maps each to the rich response, so the list is sorted
        // regardless of loader order.
        return departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE).stream()
                .sorted(Department.COMPARATOR)
                .map(DepartmentRichResponse::map)
                .toList();
    }

    /**
     * Spring converts the path segment into a Department before the call, so the handler only
     * returns it.
     */
    @GetMapping("/api/departments/{department}")
    public Department getById(@PathVariable("department") Department department) {
        return department;
    }

    @PostMapping(CREATE_DOMAINED_PATH)
    public ActionResponse createDomainedDepartment(@RequestBody @ValidFormObject DomainedDepartmentCreationRequest request, UserAuthentication currentAuth, @CurrentDepartment Department currentDepartment) {
        // No permission check appears in this handler; it creates the department and then
        // redirects the browser to the server URL given in the request, in the same window.
        domainedDepartmentCreator.createDepartment(currentAuth, currentDepartment, request);
        return new RedirectionResponse(request.getServerUrl()).withForceCurrentWindow();
    }

    @PostMapping(CREATE_DEPARTMENT_PATH)
    public ActionResponse create(@RequestBody @ValidFormObject DepartmentCreationRequest request, UserAuthentication currentAuth, @CurrentDepartment Department currentDepartment) {
        // The permission check runs before the command is built, so a refused caller triggers no
        // creation.
        securityManager.throwIfCannot(SecurityActions.PLACEMENT_CREATE, currentAuth, currentDepartment);
        // Only the parent's id goes into the command; the last argument is passed as null.
        DepartmentCreationCommand command = new DepartmentCreationCommand(
                request.parentDepartment().getId(),
                request.exemplarable(),
                request.name(),
                request.sigla(),
                request.online(),
                request.central(),
                null);
        Department department = departmentCreator.createDepartment(command, currentDepartment, currentAuth);
        // Activation needs the department returned by the creator, so it must follow creation; the
        // current user is recorded as the initiator.
        departmentActivator.activateDepartment(
                currentAuth, currentDepartment, new ActivationCommand(currentAuth.getActiveUser(), department));
        return FinishedSaveResponse.saved(department);
    }

    @PostMapping("/api/departments/{department}")
    public ActionResponse edit(@PathVariable("department") Department department, @RequestBody @ValidFormObject DepartmentEditationRequest request, UserAuthentication currentAuth, @CurrentDepartment Department currentDepartment) {
        // Rejects the request with IllegalArgumentException when the department bound from the
        // path differs from the one in the body, before any permission check or update.
        Assert.isTrue(department.equals(request.department()), "Department id in path does not match the department id in request body");
        securityManager.throwIfCannot(SecurityActions.DEPARTMENT_EDIT, currentAuth, currentDepartment, department);
        // The updater receives the whole request, not the path-bound department.
        Department updatedDepartment = departmentUpdater.updateDepartment(currentAuth, currentDepartment, request);
        return FinishedSaveResponse.saved(updatedDepartment);
    }

    @PostMapping("/api/departments/{department}/delete")
    public ActionResponse delete(@PathVariable("department") Department department, @RequestBody @ValidFormObject DepartmentDeletionRequest departmentDeletionRequest, UserAuthentication currentAuth, @CurrentDepartment Department currentDepartment) {
        // The check is made against the target department as well as the current one.
        securityManager.throwIfCannot(SecurityActions.DEPARTMENT_DELETE, currentAuth, currentDepartment, department);
        // The three request flags pass unchanged into the deletion command, controlling whether
        // orphan locations are included and whether existing users or holdings are ignored.
        departmentDeleter.deleteDepartment(currentAuth, currentDepartment, new DepartmentDeletionCommand(
                department,
                departmentDeletionRequest.includingOrphanLocations(),
                departmentDeletionRequest.ignoreDepartmentHasUsers(),
                departmentDeletionRequest.ignoreDepartmentHasHoldings()
        ));
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    @PostMapping("/api/departments/{department}/activate")
    public ActionResponse activate(@PathVariable("department") Department department, @RequestBody @ValidFormObject ActivationRequest request, UserAuthentication currentAuth, @CurrentDepartment Department currentDepartment) {
        // Unlike creation, the initiator here comes from the request body rather than the
        // logged-in user, and this handler makes no permission check of its own.
        departmentActivator.activateDepartment(currentAuth, currentDepartment, new ActivationCommand(request.getInitiator(), department));
        // Returns a fixed native-language text instead of a message code.
        return new FinishedActionResponse(Texts.ofNative("Knihovna byla úspěšně aktivována"));
    }

    @PostMapping(GET_SERVER_URL_VALIDITY_PATH)
    public Validity validateServerUrl(@RequestBody @ValidFormObject RemoteValidationRequest<String> remoteValidationRequest) {
        // Uniqueness is resolved with a new Scope built from its no-argument constructor, for the
        // submitted value.
        boolean unique = serverUrlUniquenessResolver.isUnique(remoteValidationRequest.getValue(), new UniquenessResolver.Scope());
        // Reports the result for the field serverUrl under the rule name unique, with the coded
        // already-taken message attached.
        return new Validity("serverUrl", "unique", unique, Texts.ofMessageCoded("validation.ItIsAlreadyTaken"));
    }

}
