/*
 * Issues and checks short-lived, single-scope tokens for sign-in links, per department. createLink
 * saves a five-minute token under the link scope, puts it as a query parameter on the accept
 * endpoint, and wraps that path in a POST action request URL. acceptToken loads the token for the
 * current department and requires the same scope. Both sides therefore depend on LINK_AUTH_SCOPE
 * and on the endpoint constants of the accept controller.
 */
package cz.sollania.portaro.auth.sidechannel.link;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.web.EnablableUrl;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.conversation.ActionRequest;
import cz.sollania.portaro.conversation.ActionRequestUrlGenerator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.token.InsufficientScopeException;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.TokenExpiredException;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.BasicUser;

import java.time.Duration;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import static cz.sollania.portaro.auth.sidechannel.link.VerificationLinkAcceptController.TOKEN_PARAMETER_NAME;
import static cz.sollania.portaro.auth.sidechannel.link.VerificationLinkAcceptController.VERIFICATION_LINK_ACCEPT_ENDPOINT;

@AllArgsConstructor
public class TokenVerificationLinkService implements VerificationLinkGenerator, VerificationLinkAcceptor {

    /**
     * Written into every issued token and demanded again on acceptance, so both uses must stay the
     * same.
     */
    private static final String LINK_AUTH_SCOPE = "link-auth";

    @NonNull
    private final ContextualProvider<Department, Boolean> enabledProvider;

    @NonNull
    private final TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;

    @NonNull
    private final ActionRequestUrlGenerator actionRequestUrlGenerator;

    @Override
    public EnablableUrl createLink(@NonNull BasicUser user, @NonNull Department ctx) {
        // When the feature is off for the department, no token is saved and a disabled URL is
        // returned.
        if (!enabledProvider.getOn(ctx)) {
            return EnablableUrl.disabled();
        }

        // The repository stores the token for this department and returns its string form, which
        // becomes the secret part of the link; it is valid for five minutes from here.
        String jwt = temporalTokenRepository.save(
                UserTemporalToken.ofSingleScope(user, LINK_AUTH_SCOPE, Duration.ofMinutes(5)),
                ctx);

        // Builds a relative path such as the accept endpoint followed by ?token= and the saved
        // string.
        String actionRequestPath = new UrlCreator()
                .path(VERIFICATION_LINK_ACCEPT_ENDPOINT)
                .addParameter(TOKEN_PARAMETER_NAME, jwt)
                .build();

        // ActionRequest.ofPost marks the request as a POST, which matches the PostMapping of the
        // accept controller.
        String url = actionRequestUrlGenerator.generateUrl(
                ctx,
                ActionRequest.ofPost(actionRequestPath, new Object()));

        return EnablableUrl.enabled(url);
    }

    @Override
    public void acceptToken(@NonNull VerificationTokenAcceptCommand command) {
        try {
            var tokenData = temporalTokenRepository
                    .load(command.getToken(), command.getCurrentDepartment());

            // Without this check, a valid token issued for some other scope would also be
            // accepted.
            tokenData.assertScope(LINK_AUTH_SCOPE);
        } catch (TokenExpiredException | InsufficientScopeException e) {
            // Both expiry and a missing scope are reported as access denied; any other failure
            // from load propagates unchanged.
            throw new AccessDeniedException(e.getMessage(), e.getText(), e);
        }
    }
}
