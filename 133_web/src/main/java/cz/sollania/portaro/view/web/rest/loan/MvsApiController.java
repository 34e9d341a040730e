/*
 * Handles a POST to /api/mvs-remote/send: the validated request body is converted, together with
 * the current department, into a passive MVS request command, which the loan service then sends
 * for a remote document on behalf of the current user. The caller gets a finished-action response
 * carrying a coded message.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.loan.LoanService;
import cz.sollania.portaro.loan.mvs.PassiveMvsRequestCommand;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/mvs-remote")
@ResponseBody
@AllArgsConstructor(onConstructor_ = {@ConstructorProperties({"loanService", "requestToPassiveMvsRequestCommandConverter"})})
public class MvsApiController extends GenericApiController {

    @NonNull private final LoanService loanService;
    @NonNull private final RequestToPassiveMvsRequestCommandConverter requestToPassiveMvsRequestCommandConverter;

    @PostMapping("send")
    public ActionResponse mvsRemoteDocument(@RequestBody @ValidFormObject PassiveMvsRequestRequest req, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        PassiveMvsRequestCommand command = requestToPassiveMvsRequestCommandConverter.convert(req, currentDepartment);
        // The same department and authentication are passed on, so the service acts for the
        // logged-in user within the department the request came from.
        loanService.sendMvsRequestForRemoteDocument(command, currentDepartment, currentAuth);
        return new FinishedActionResponse(Texts.ofMessageCoded("loan.mvs.PozadavekBylUspesneOdeslan"));
    }

}
