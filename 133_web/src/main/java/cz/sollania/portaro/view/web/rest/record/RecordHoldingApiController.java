/*
 * Exposes REST endpoints under /api/record-holdings for listing, creating, deleting and discarding
 * the holdings of a record, and for listing the departments a holding may be assigned to. Each
 * write handler combines its request body with the current department and authentication into a
 * command object and passes it to an injected service, then returns a generic finished response.
 * Each read handler loads holdings or departments and maps every item to a response object. The
 * only fields are final, constructor-injected collaborators, so requests do not depend on each
 * other or on any call order.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.contextual.ContextualVisibleDepartmentsLoader;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.deletion.RecordHoldingDeletionCommand;
import cz.sollania.portaro.record.deletion.RecordHoldingDeletionRequest;
import cz.sollania.portaro.record.discardation.RecordHoldingDiscardationCommand;
import cz.sollania.portaro.record.discardation.RecordHoldingDiscardationRequest;
import cz.sollania.portaro.record.discardation.RecordHoldingDiscarder;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.record.holding.RecordHoldingResponse;
import cz.sollania.portaro.record.holding.RecordHoldingUpsertCommand;
import cz.sollania.portaro.record.holding.RecordHoldingUpsertResult;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/record-holdings")
@ResponseBody
@AllArgsConstructor
public class RecordHoldingApiController extends GenericApiController {

    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;

    @NonNull
    private final RecordHoldingUpserter recordHoldingUpserter;

    @NonNull
    private final Deleter<RecordHoldingDeletionCommand> recordHoldingDeleter;

    @NonNull
    private final RecordHoldingDiscarder recordHoldingDiscarder;

    /**
     * The field is named for assignable departments but typed as a visible-departments loader;
     * only the assignable-departments endpoint uses it, and it passes the caller's authentication
     * and current department.
     */
    @NonNull
    private final ContextualVisibleDepartmentsLoader assignableDepartmentsLoader;

    /**
     * Takes a record together with the caller's authentication and current department and returns
     * the holdings for that combination; only the /visible endpoint uses it, while the plain list
     * endpoint uses the loader without any user context.
     */
    @NonNull
    private final AuthenticatedContextualFunction<Record, Department, List<RecordHolding>> visibleRecordHoldingsResolver;

    @GetMapping
    public List<RecordHoldingResponse> getRecordHoldings(@RequestParam("record") UUID recordId, @RequestParam(value = "rootDepartment", required = false) Department rootDepartment) {
        // Without rootDepartment the loader returns every holding of the record; when the optional
        // parameter is present, the second loader method, which also receives that department, is
        // used instead.
        List<RecordHolding> holdings = rootDepartment == null ? recordHoldingLoader.getAllByRecordId(recordId)
                : recordHoldingLoader.getAllByRecordIdAndRootDepartment(recordId, rootDepartment);
        return ListUtil.convertStrict(holdings, RecordHoldingResponse::map);
    }

    @PostMapping
    public ActionResponse createRecordHolding(@RequestBody @ValidFormObject RecordHoldingCreationRequest request,
                                              @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The false flag is fixed for every request to this endpoint; the caller chooses the
        // record and department, while ctx and currentAuth come from the request context.
        RecordHoldingUpsertResult result = recordHoldingUpserter.upsert(
                new RecordHoldingUpsertCommand(request.record(), request.department(), false, ctx, currentAuth)
        );
        // The response carries the holding as the upserter returned it, not the raw request
        // values.
        return FinishedSaveResponse.saved(RecordHoldingResponse.map(result.savedHolding()));
    }

    @PostMapping("/delete")
    public ActionResponse deleteRecordHolding(@RequestBody @ValidFormObject RecordHoldingDeletionRequest recordHoldingDeletionRequest,
                                              @CurrentDepartment Department ctx,
                                              UserAuthentication currentAuth) {
        // An omitted acceptance flag becomes false through firstNotNull, so a client must send
        // true explicitly to accept; the last two booleans are fixed to true for every call from
        // this endpoint.
        recordHoldingDeleter.delete(
                new RecordHoldingDeletionCommand(
                        recordHoldingDeletionRequest.recordHolding(), ctx, currentAuth,
                        ObjectUtil.firstNotNull(recordHoldingDeletionRequest.acceptingExemplarsDeletion(), false),
                        ObjectUtil.firstNotNull(recordHoldingDeletionRequest.acceptingToDeletableExemplarStatusChange(), false),
                        true, true
                )
        );
        return FinishedActionResponse.ok();
    }

    @PostMapping("/discard")
    public ActionResponse discardRecordHolding(@RequestBody @ValidFormObject RecordHoldingDiscardationRequest recordHoldingDiscardationRequest,
                                               @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Unlike deletion, discarding carries no acceptance flags: only the holding, the
        // department context and the user.
        recordHoldingDiscarder.discard(
                new RecordHoldingDiscardationCommand(recordHoldingDiscardationRequest.recordHolding(), ctx, currentAuth)
        );
        return FinishedActionResponse.ok();
    }

    /**
     * Unlike the first GET, which takes a record UUID and applies no user context, this endpoint
     * binds the parameter to a Record and lets the resolver pick holdings for the caller's
     * authentication and department.
     */
    @GetMapping("/visible")
    public List<RecordHoldingResponse> getVisibleRecordHoldings(@RequestParam("record") Record record,
                                                                @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        List<RecordHolding> holdings = visibleRecordHoldingsResolver.getOn(record, currentAuth, ctx);
        return ListUtil.convertStrict(holdings, RecordHoldingResponse::map);
    }

    /**
     * Overloads the Java name of the first list endpoint; Spring routes by path, so renaming
     * either method does not change routing.
     */
    @GetMapping("/assignable-departments")
    public List<DepartmentResponse> getRecordHoldings(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        return ListUtil.convert(
            assignableDepartmentsLoader.getAll(currentAuth, ctx),
            DepartmentResponse::map
        );
    }

}
