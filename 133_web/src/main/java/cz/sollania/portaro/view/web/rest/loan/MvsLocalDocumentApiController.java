/*
 * Handles POST /api/mvs-local/send. The JSON body is first completed with defaults for the current
 * department, then converted into an active MVS request command, and finally handed to the loan
 * service together with the same department and the authenticated user. A success message is
 * returned only when all three steps finish without an exception.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanService;
import cz.sollania.portaro.loan.mvs.ActiveMvsRequestCommand;
import cz.sollania.portaro.loan.mvs.MvsLocalDocumentLoanRequestRequest;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Endpoint for sending an interlibrary request (active MVS) for documents of the library's own
 * catalogue; one request is written per item.
 */
@RequestMapping("/api/mvs-local")
@ResponseBody
@RequiredArgsConstructor
public class MvsLocalDocumentApiController extends GenericApiController {

    /**
     * These three collaborators are called in a fixed order on every request.
     */
    @NonNull private final LoanService loanService;
    @NonNull private final MvsLocalDocumentLoanRequestRequestDefaulter mvsLocalDocumentLoanRequestRequestDefaulter;
    @NonNull private final MvsLocalDocumentLoanRequestRequestToActiveMvsRequestCommandConverter mvsLocalDocumentLoanRequestRequestToActiveMvsRequestCommandConverter;

    @PostMapping("send")
    public ActionResponse mvsLocalDocument(@RequestBody MvsLocalDocumentLoanRequestRequest req, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // Defaulting runs before conversion, so the converter sees the completed request rather
        // than the raw body.
        MvsLocalDocumentLoanRequestRequest defaulted = mvsLocalDocumentLoanRequestRequestDefaulter.modify(req, currentDepartment);
        // The same department is passed to each step, so defaults and the command are built for
        // the department the request came through.
        ActiveMvsRequestCommand command = mvsLocalDocumentLoanRequestRequestToActiveMvsRequestCommandConverter.convert(defaulted, currentDepartment);
        // If sending throws, the exception leaves the method and no success response is built.
        loanService.sendLoanRequest(command, currentDepartment, currentAuth);
        // The success text is given by its message code and localized for the client.
        return new FinishedActionResponse(Texts.ofMessageCoded("loan.mvs.PozadavekBylUspesneOdeslan"));
    }

}
