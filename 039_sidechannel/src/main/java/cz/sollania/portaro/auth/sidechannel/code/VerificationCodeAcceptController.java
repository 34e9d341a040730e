/*
 * Handles the code form's POST. It builds a command from the body and has the acceptor verify it
 * for the current user. It then records a side-channel success authentication for that user and
 * department and redirects to the server URL. The order matters: acceptCode throws on a bad or
 * missing code, so the exception leaves accept before any authentication is added.
 */
package cz.sollania.portaro.auth.sidechannel.code;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.sidechannel.SideChannelSuccessAuthentication;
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

@RequestMapping(VerificationCodeAcceptController.SENTCODE_ACCEPT_ENDPOINT)
@RequiredArgsConstructor
@ResponseBody
public class VerificationCodeAcceptController extends GenericApiController {

    /**
     * The request form reuses this constant as its submit path, so the form and the endpoint
     * cannot drift apart.
     */
    public static final String SENTCODE_ACCEPT_ENDPOINT = "/api/auth/verificationcode/accept";

    @NonNull
    private final VerificationCodeAcceptor verificationCodeAcceptor;

    @NonNull
    private final AuthenticationSetter authenticationHolder;

    @PostMapping
    public ActionResponse accept(@RequestBody @ValidFormObject VerificationCodeAcceptRequest request,
                                 @CurrentDepartment Department currentDepartment,
                                 UserAuthentication currentAuth,
                                 @ServerUrl String serverUrl) {

        this.verificationCodeAcceptor.acceptCode(new VerificationCodeAcceptCommand(
                request.getRequestKey(), request.getSideChannelCode()),
                currentAuth);

        // Reached only when acceptCode returned without throwing.
        this.authenticationHolder.addAuthentication(new SideChannelSuccessAuthentication(currentAuth.getActiveUser(), currentDepartment));

        // Forces the redirect to open in the current window rather than a new one.
        return new RedirectionResponse(serverUrl).withForceCurrentWindow();
    }

}
