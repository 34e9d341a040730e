/*
 * Exposes a POST endpoint for returning loaned items. The validated JSON body is combined with the
 * current department and authentication into a return command and passed to the returning service.
 * The service's result is then converted into an action response for the current department. The
 * command's department is the topmost one the caller may edit within the current department's
 * subtree.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.loan.returning.LoanReturnCommand;
import cz.sollania.portaro.loan.returning.LoanReturnRequest;
import cz.sollania.portaro.loan.returning.ReturningResult;
import cz.sollania.portaro.loan.returning.ReturningService;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/loan-items")
@ResponseBody
@RequiredArgsConstructor
public class ReturningApiController extends GenericApiController {

    private final @NonNull ReturningService returningService;
    private final @NonNull DepartmentAccessor departmentAccessor;
    private final @NonNull SecurityAccessor securityAccessor;
    /**
     * Turns the service's returning result into the client response, using the current department
     * as context.
     */
    private final @NonNull ContextualFunction<@NonNull ReturningResult, @NonNull Department, @NonNull ActionResponse> returningResultToResponseConverter;

    @PostMapping("/return")
    public ActionResponse returnLoan(@RequestBody @ValidFormObject LoanReturnRequest request,
                                     @CurrentDepartment Department currentDepartment,
                                     @ActiveUser User activeUser,
                                     UserAuthentication currentAuth) {
        LoanReturnCommand command = getLoanReturnCommand(request, currentDepartment, activeUser, currentAuth);
        // The command is fully built before the service runs, so a failure while resolving
        // departments stops the request before any return is attempted.
        return returningResultToResponseConverter.getOn(returningService.returnLoan(command), currentDepartment);
    }

    private LoanReturnCommand getLoanReturnCommand(LoanReturnRequest request,
                                                   Department currentDepartment,
                                                   User activeUser,
                                                   UserAuthentication currentAuth) {
        // Positional order: the loan, the topmost editable department, the current department, the
        // authentication, the quantity, then the ignore flags copied one to one from the request.
        return new LoanReturnCommand(
            request.loan(),
            departmentAccessor.getMostTopDepartment(
                securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(
                    currentAuth, currentDepartment)), currentDepartment, currentAuth,
            request.quantity(),
            request.ignoreSpecialInformationOnLocation(),
            request.ignoreReturnOnDifferentDepartment(),
            request.ignoreDocumentIsFromDifferentLocation(),
            request.ignoreSpecialInformationOnCategory(),
            request.ignoreReturningMoreItemsThenIsRented(),
            request.ignoreReturningMVS(),
            request.ignoreDocumentHasReverseCataloging(),
            request.ignoreSpecialInformationOnStatus(),
            request.ignoreDocumentHasAttachment(),
            request.ignoreSpecialInformationOnHelperField(),
            request.ignoreLoanHasNote(),
            request.ignorePenaltyGeneration()
        );
    }

}
