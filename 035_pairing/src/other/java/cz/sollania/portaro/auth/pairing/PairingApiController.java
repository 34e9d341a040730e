/*
 * Pairs two sign-ins held in the same authentication, one external and one internal, by merging
 * the external user into an edit of the internal user. The security action is checked first. Both
 * users are then picked from the holder's list of sign-ins by role, the edit is saved only if the
 * merge changed it, and a plain success response is returned.
 */
package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.merge.UserMerger;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"authenticationHolder", "userEditationFactory", "userMerger"})})
@RequestMapping
@ResponseBody
public class PairingApiController extends GenericApiController {

    public static final String ENDPOINT = "/api/auth/pair-with-current-auth";

    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final UserEditationFactory userEditationFactory;
    @NonNull
    private final UserMerger userMerger;

    @PostMapping(ENDPOINT)
    public FinishedActionResponse pair(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The permission check comes before any lookup or merge, so a caller without the action
        // changes nothing.
        securityManager.throwIfCannot(PairingAuthSecurityActions.PAIR_WITH_AUTHENTICATED_INTERNAL_USER, currentAuth, ctx);

        // Pairing needs both identities signed in together: this list must contain the external
        // sign-in and the evided internal one.
        final List<AuthoritiedSuccessAuthentication> auths = authenticationHolder.getAuthentication().getAuths();

        // The external side is the sign-in carrying ROLE_EXTERNALLY_AUTHENTICATED, looked up under
        // the label "External authentication".
        final User externalAuthActiveUser = DataUtils.findSingleBy(auths, auth -> auth.getRole().contains("ROLE_EXTERNALLY_AUTHENTICATED"), Authentication.class, "External authentication").getActiveUser();
        // The internal side is the sign-in carrying ROLE_EVIDED. Its user is the one edited and
        // saved below.
        final User internalAuthActiveUser = DataUtils.findSingleBy(auths, auth -> auth.getRole().contains("ROLE_EVIDED"), Authentication.class, "Internal authentication").getActiveUser();

        // The internal user is edited through the editation for this department and caller, and
        // the external user is passed to the merger alongside it. saveIfModified saves only when
        // touchIf has recorded a change from the merge.
        userEditationFactory.ofExistingUser(internalAuthActiveUser, ctx, currentAuth)
                .touchIf(user -> userMerger.merge(externalAuthActiveUser, user))
                .saveIfModified();

        // Success is reported only once the merge and the conditional save finish without
        // throwing.
        return FinishedActionResponse.ok();
    }
}
