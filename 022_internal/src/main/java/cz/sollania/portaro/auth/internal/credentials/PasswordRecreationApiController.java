/*
 * HTTP endpoint that sets a new password for the user named in the request body. It runs the
 * request through form validation, checks that the current authentication may set that user's
 * password in the current department, saves the new password and answers with a redirect to the
 * server URL in the current window. Unlike changePassword, no old password is asked for. Its path
 * is shared with the link service, which builds URLs to it.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.internal.InternalAuthSecurityActions;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.RedirectionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.server.ServerUrl;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@ResponseBody
@RequestMapping(PasswordRecreationApiController.PASSWORD_RECREATION_PATH)
@RequiredArgsConstructor
public class PasswordRecreationApiController extends GenericApiController {

    /**
     * Public so that PasswordRecreationLinkService can build links to the same path.
     */
    public static final String PASSWORD_RECREATION_PATH = "/api/users/password-recreation";

    @NonNull
    private final PasswordChanger passwordChanger;

    @PostMapping
    public ActionResponse changePassword(@RequestBody @ValidFormObject PasswordRecreationRequest request,
                                         @CurrentDepartment Department currentDepartment,
                                         UserAuthentication currentAuth,
                                         @ServerUrl String serverUrl) {
        // securityManager comes from GenericApiController; if the action is not allowed this
        // throws before the password is touched.
        securityManager.throwIfCannot(InternalAuthSecurityActions.USER_PASSWORD_SET, currentAuth, currentDepartment, request.user());

        passwordChanger.setNewPasswordAndSave(currentDepartment, currentAuth, request.user(), request.password());

        return new RedirectionResponse(serverUrl).withForceCurrentWindow();
    }
}
