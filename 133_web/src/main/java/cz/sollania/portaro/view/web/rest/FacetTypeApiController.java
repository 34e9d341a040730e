/*
 * REST endpoints under /api/facet-types that list, fetch, create and edit facet types. Create and
 * edit follow the same path: they turn a validated request record into a command, resolve its
 * datatype string into a ScalarDatatype, and have the inherited securityManager check the matching
 * action against the current user and department. Only after that check is the command handed to
 * the creator or updater. A saved action answers with a finished response carrying the
 * commons.Ulozeno message code.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.search.facet.FacetType;
import cz.sollania.portaro.search.facet.FacetTypeCreationCommand;
import cz.sollania.portaro.search.facet.FacetTypeCreator;
import cz.sollania.portaro.search.facet.FacetTypeEditationCommand;
import cz.sollania.portaro.search.facet.FacetTypeUpdater;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "facetTypeLoader",
        "facetTypeCreator",
        "facetTypeUpdater",
        "scalarDatatypeLoader"
})))
@RequestMapping("/api/facet-types")
@ResponseBody
public class FacetTypeApiController extends GenericApiController {

    // Serves the two read endpoints, both the full list and single lookups by integer id.
    @NonNull
    private final Codebook<FacetType, Integer> facetTypeLoader;

    @NonNull
    private final FacetTypeCreator facetTypeCreator;

    @NonNull
    private final FacetTypeUpdater facetTypeUpdater;

    // Resolves the request's datatype string while the command is being built, so the resolved
    // datatype, not the raw string, is what the security check and the creator or updater receive.
    @NonNull
    private final ByIdLoadable<ScalarDatatype, String> scalarDatatypeLoader;

    @GetMapping
    public List<FacetType> getAll() {
        return facetTypeLoader.getAll();
    }

    @GetMapping("{id}")
    public FacetType getById(@PathVariable("id") int id) {
        return facetTypeLoader.getById(id);
    }

    @PostMapping("/create")
    public ActionResponse save(@RequestBody @ValidFormObject FacetTypeCreationRequest request,
                               @CurrentDepartment Department ctx,
                               UserAuthentication currentAuth) {
        // The command is built before the permission check because throwIfCannot receives the
        // command itself and can judge its contents, not just the action and department.
        FacetTypeCreationCommand command = new FacetTypeCreationCommand(
                request.name(), request.order(), request.definition(),
                request.definitionType(), request.exemplarType(), request.enabled(),
                request.sorting(), request.scope(), scalarDatatypeLoader.getById(request.datatype())
        );
        // If the check throws, create is never reached and nothing is stored.
        securityManager.throwIfCannot(SecurityActions.FACET_TYPE_CREATE, currentAuth, ctx, command);
        facetTypeCreator.create(command);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }

    @PostMapping("/edit")
    public ActionResponse edit(@RequestBody @ValidFormObject FacetTypeEditationRequest request,
                               @CurrentDepartment Department ctx,
                               UserAuthentication currentAuth) {
        // Same mapping as creation plus the id; the request's confirmed flag is not copied into
        // the command.
        FacetTypeEditationCommand command = new FacetTypeEditationCommand(
                request.id(), request.name(), request.order(), request.definition(),
                request.definitionType(), request.exemplarType(), request.enabled(),
                request.sorting(), request.scope(), scalarDatatypeLoader.getById(request.datatype())
        );
        // Edit has its own security action, so a user allowed to create facet types is not thereby
        // allowed to edit them.
        securityManager.throwIfCannot(SecurityActions.FACET_TYPE_EDIT, currentAuth, ctx, command);
        facetTypeUpdater.update(command);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Ulozeno"));
    }


    @DeleteMapping("{id}")
    public ActionResponse delete(@PathVariable int id) {
        throw new UnsupportedOperationException();
    }

}
