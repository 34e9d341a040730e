/*
 * Issues and checks user activation links backed by temporal tokens. createLink stores a token
 * scoped to user activation and wraps the activation path with that token into a POST action
 * request URL for the department. acceptToken later loads the token for the same department and
 * requires both its scope and its user to match the command.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Labeled;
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

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TokenUserActivationLinkService implements UserActivationLinkService {

    /**
     * The same scope string is written into created tokens and demanded when they are accepted.
     */
    private static final String USER_ACTIVATION_SCOPE = "user-activation";
    public static final String TOKEN_PARAMETER_NAME = "token";

    @NonNull
    private final ContextualProvider<Department, Boolean> enabledProvider;
    @NonNull
    private final TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;
    @NonNull
    private final ActionRequestUrlGenerator actionRequestUrlGenerator;
    @Override
    public EnablableUrl createLink(@NonNull Department ctx, @NonNull BasicUser user) {
        // When activation is disabled for the department, no token is stored and a disabled URL
        // comes back.
        if (!enabledProvider.getOn(ctx)) {
            return EnablableUrl.disabled();
        }
        // The token covers one scope and lives two hours; the saved token's string form goes into
        // the link.
        String jwt = temporalTokenRepository.save(UserTemporalToken.ofSingleScope(user, USER_ACTIVATION_SCOPE, Duration.ofHours(2)), ctx);
        // For example, user id 42 gives the path /api/users/42/activation with the token as a
        // query parameter.
        String actionRequestPath = new UrlCreator().path(String.format("/api/users/%s/activation", user.getId()))
                                                   .addParameter(TOKEN_PARAMETER_NAME, jwt)
                                                   .build();
        // The action request is a POST with an empty object body, and the department decides the
        // final URL.
        String url = actionRequestUrlGenerator.generateUrl(ctx, ActionRequest.ofPost(actionRequestPath, new Object()));
        return EnablableUrl.enabled(url);
    }

    @Override
    public void acceptToken(@NonNull UserActivationCommand command) {
        try {
            // Loading and the scope check both happen against the command's department.
            UserTemporalToken token = temporalTokenRepository.load(command.getToken(), command.getCurrentDepartment()).assertScope(USER_ACTIVATION_SCOPE);
            // A valid token for another user is rejected, so a token cannot activate a different
            // account.
            AccessDeniedException.throwIfNot(command.getUser().equals(token.user()));
        } catch (TokenExpiredException | InsufficientScopeException e) {
            // The cast to Labeled relies on both caught exception types providing display text;
            // exceptions of other types pass through unchanged.
            throw new AccessDeniedException(e.getMessage(), ((Labeled) e).getText(), e);
        }
    }
}
