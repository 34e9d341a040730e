/*
 * Serves the POST endpoint that refreshes a user's data from BankID. The handler first checks that
 * the caller may edit that user in the current department, then that the user is BankID-linked,
 * and only then delegates to the reloader with an empty scope and answers with a finished response
 * naming the user's id.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.token.Scope;
import cz.sollania.portaro.user.edit.BankIDUserHelper;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@ResponseBody
@RequestMapping
@Slf4j
public class BankIDController extends GenericController {

    /**
     * Public path constant so other code can refer to the same endpoint.
     */
    public static final String BANKID_USER_RELOAD_ENDPOINT = "/api/bankid/reload";

    // region DI
    private final @NonNull BankIDUserReloader bankIDUserReloader;
    // endregion

    @PostMapping(BANKID_USER_RELOAD_ENDPOINT)
    public ActionResponse reload(@RequestBody @ValidFormObject BankIDUserReloadRequest reloadRequest, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Runs before the BankID check, so a caller without edit rights is refused before anything
        // about the user's BankID link is checked.
        securityManager.throwIfCannot(SecurityActions.USER_EDIT, currentAuth, ctx, reloadRequest.user());
        // Assert.isTrue throws IllegalArgumentException with this message for a user who is not
        // BankID-linked, stopping before any reload.
        Assert.isTrue(BankIDUserHelper.isBankIDUser(reloadRequest.user()), "User has to be BankID user to reload for new data.");
        log.info("Reloading BankID user {}", reloadRequest.user());

        // An empty scope is the case BankIDLoginEventNameResolver maps to RELOAD, since no tier
        // check can match without requested scopes.
        bankIDUserReloader.reload(ctx, reloadRequest.user(), Scope.empty());
        // The message is built from the user's id, not from the reload result.
        return new FinishedActionResponse(Texts.ofNative("User (%s) reloaded".formatted(reloadRequest.user().getId())));
    }
}
