/*
 * Handles the POST that a verification link leads to. It passes the token, the caller's current
 * authentication and the department to the acceptor, which throws when the token is rejected. Only
 * after that returns does it add a side-channel success authentication for the active user and
 * redirect to the server URL.
 */
package cz.sollania.portaro.auth.sidechannel.link;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.sidechannel.SideChannelSuccessAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.RedirectionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.server.ServerUrl;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping(VerificationLinkAcceptController.VERIFICATION_LINK_ACCEPT_ENDPOINT)
@ResponseBody
@AllArgsConstructor
public class VerificationLinkAcceptController extends GenericApiController {

    /**
     * The link service builds its link paths from these two constants, so changing either one
     * breaks links that were already sent.
     */
    public static final String VERIFICATION_LINK_ACCEPT_ENDPOINT = "/login/verificationlink/accept";
    public static final String TOKEN_PARAMETER_NAME = "token";

    @NonNull
    private final VerificationLinkAcceptor verificationTokenAcceptor;

    @NonNull
    private final AuthenticationSetter authenticationHolder;

    @PostMapping
    public ActionResponse accept(
            @RequestParam(TOKEN_PARAMETER_NAME) String token,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            @ServerUrl String serverUrl) {

        // Must run before the authentication is added; if it throws, the method stops and no
        // authentication is granted.
        verificationTokenAcceptor.acceptToken(new VerificationTokenAcceptCommand(token, currentAuth, currentDepartment));

        // The user granted here comes from the current authentication, not from the token.
        authenticationHolder.addAuthentication(new SideChannelSuccessAuthentication(currentAuth.getActiveUser(), currentDepartment));

        // The redirect is forced into the current window.
        return new RedirectionResponse(serverUrl).withForceCurrentWindow();
    }
}
