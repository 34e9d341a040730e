/*
 * Handles POST /api/loan-items/new-loan. It picks a lending department, builds an internal lending
 * command from the request and the current authentication, and hands it to the lending service. It
 * then turns the result into a response showing the due date, lender and document name. The
 * current department plays two roles: it is the root of the subtree searched for the lending
 * department, and it is passed on unchanged as the command's context.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.result.InternalLendingResult;
import cz.sollania.portaro.loan.lending.LendingRequest;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/loan-items")
@ResponseBody
public class LendingApiController extends GenericApiController{
    
    @NonNull
    private final LendingService lendingService;
    
    @NonNull 
    private final DepartmentAccessor departmentAccessor;
    
    @NonNull
    private final SecurityAccessor securityAccessor;
    
    @PostMapping("new-loan")
    public ActionResponse newLending(@RequestBody LendingRequest lendingRequest,
                                     @CurrentDepartment Department currentDepartment,
                                     UserAuthentication currentAuth){
        
        // The lending department is not simply the current one. It is the topmost of the
        // departments the user may edit within the current department's subtree, so it can be a
        // different department from the one passed as context.
        final var lendingDepartment = departmentAccessor.getMostTopDepartment(
                securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, currentDepartment));
        
        final var lendingCommand = getLendingCommand(lendingRequest, lendingDepartment, currentDepartment, currentAuth);
        // lend is called with a command built here as an InternalLendingCommand. The cast holds
        // only when the service returns an InternalLendingResult; any other result type raises a
        // ClassCastException.
        final var result = (InternalLendingResult) lendingService.lend(lendingCommand);
        
        // The message shows the due date without its time part, while the full Instant is also
        // sent as a separate field.
        return new FinishedLendingResponse(
                Texts.ofMessageCodedWithLocalizedArgs("loan.Vypujceno", Texts.ofDateWithoutTime(result.dueDate())),
                result.lender(), 
                result.documentName(), 
                result.dueDate()
        );
    }

    @NonNull
    private LendingCommand getLendingCommand(LendingRequest lendingRequest, Department lendingDepartment,
            Department ctx, UserAuthentication currentAuth) {
        // The constructor is positional, so this argument order must follow its parameter list
        // exactly. The lender comes from the request, while the acting user is the authenticated
        // active user. The two literal flags are fixed for every request through this endpoint.
        // All the remaining Ignore… values pass straight through from the request body, so the
        // caller alone decides them.
        return new InternalLendingCommand(
                lendingRequest.getExemplar(), 
                lendingRequest.getLender(), 
                currentAuth.getActiveUser(), 
                lendingDepartment, 
                ctx, 
                currentAuth, 
                lendingRequest.getQuantity(), 
                lendingRequest.getUserPassword(), 
                true, 
                false, 
                lendingRequest.getIgnoreUserHasDebt(), 
                lendingRequest.getIgnoreUserHasNotValidRegistration(), 
                lendingRequest.getIgnoreDocumentWasLoanedInPast(), 
                lendingRequest.getIgnoreSpecialInformationOnLocation(), 
                lendingRequest.getIgnoreSpecialInformationOnStatus(), 
                lendingRequest.getIgnoreSpecialInformationOnCategory(), 
                lendingRequest.getIgnoreLendingOnDifferentDepartment(), 
                lendingRequest.getIgnoreLendingOnDifferentLocation(), 
                lendingRequest.getIgnoreSpecialInformationOnHelperField(), 
                lendingRequest.getIgnoreDocumentHasAttachment(), 
                lendingRequest.getIgnoreOverdueNotices(), 
                lendingRequest.getIgnoreBlockedTransactions(), 
                lendingRequest.getIgnorePendingOrder(), 
                lendingRequest.getIgnoreExceededLoanLimit(), 
                lendingRequest.getIgnoreExceededLoanLimitInCategory(), 
                lendingRequest.getIgnoreReaderHasTitleCurrentlyLoaned(), 
                lendingRequest.getIgnoreReaderHasReservationOnAnotherItem(), 
                lendingRequest.getIgnoreItemHasUnsentHold(), 
                lendingRequest.getIgnoreDocumentHasReverseCataloging()
        );
    }
}
