/*
 * Serves the /api/bankid REST endpoint that removes the link between a user account and its BankID
 * identity. The request body is validated first. Next, the caller's permission is checked for the
 * current department. The removal is then handed to BankIDUserLinkDeleter, and a finished-action
 * response with a localized message is returned.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;

import jakarta.validation.Valid;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@ResponseBody
@RequiredArgsConstructor
@RequestMapping("/api/bankid")
public class BankIDApiController {

    @NonNull private final SecurityManager securityManager;
    @NonNull private final BankIDUserLinkDeleter bankIDUserLinkDeleter;

    @PostMapping("/delete-link")
    public ActionResponse bankIDLinkDeletion(@Valid @RequestBody BankIDLinkDeletionRequest request,
                                                @CurrentDepartment Department ctx,
                                                UserAuthentication currentAuth) {
        // The permission is checked against the user named in the request, who may be someone
        // other than the caller.
        securityManager.throwIfCannot(BankIDAuthSecurityActions.USER_BANKID_LINK_DELETE, currentAuth, ctx, request.user());

        bankIDUserLinkDeleter.deleteLink(request.user(), ctx, currentAuth);

        // The reply carries only a coded confirmation text and no data about the deleted link.
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

}
