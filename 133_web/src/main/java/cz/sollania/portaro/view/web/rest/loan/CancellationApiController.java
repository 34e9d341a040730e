/*
 * Cancels a waiting loan named in the path by handing it, with the current department and the
 * caller's authentication, to the loan service. It then answers with a finished-action response
 * that carries the coded message loan.RezervaceZrusena.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanService;
import cz.sollania.portaro.web.GenericApiController;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
@AllArgsConstructor
public class CancellationApiController extends GenericApiController {

    @NonNull private final LoanService loanService;


    /**
     * No HTTP method is restricted in this mapping, so any method on this path runs the
     * cancellation.
     */
    @RequestMapping("/api/loan-items/{loan}/cancel")
    public ActionResponse cancelReservation(
        @PathVariable("loan") Loan loan,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        // The response is only built after this call returns; if the service throws, no success
        // message is produced.
        loanService.cancelWaitingLoan(loan, currentDepartment, currentAuth);
        return new FinishedActionResponse(Texts.ofMessageCoded("loan.RezervaceZrusena"));
    }


}
