/*
 * Builds a password recreation link. It saves a temporal token for the user, scoped to
 * "password-recreation" and valid for 20 minutes in the department. The JWT it returns is appended
 * as the token parameter to the recreation API path, and the action request generator turns a POST
 * to that path with body {user: id} into the final URL.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.conversation.ActionRequest;
import cz.sollania.portaro.conversation.ActionRequestUrlGenerator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.BasicUser;

import java.time.Duration;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PasswordRecreationLinkService {

    public static final String PASSWORD_RECREATION_SCOPE = "password-recreation";

    @NonNull
    private final TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;
    @NonNull
    private final ActionRequestUrlGenerator actionRequestUrlGenerator;

    public String createLink(@NonNull Department ctx, @NonNull BasicUser user) {
        // Each call saves a new token; earlier ones are not touched here.
        String jwt = temporalTokenRepository.save(UserTemporalToken.ofSingleScope(user, PASSWORD_RECREATION_SCOPE, Duration.ofMinutes(20)), ctx);
        String actionRequestPath = new UrlCreator()
                .path(PasswordRecreationApiController.PASSWORD_RECREATION_PATH)
                .addParameter("token", jwt)
                .build();
        // Map.of rejects null values, so a user with a null id throws NullPointerException.
        Map<String, Integer> body = Map.of("user", user.getId());

        return actionRequestUrlGenerator.generateUrl(ctx, ActionRequest.ofPost(actionRequestPath, body));
    }
}
