package cz.sollania.portaro.security.appserver;

import cz.sollania.portaro.appserver.AppserverService;
import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Sends each request with the id of the user acting in the current thread (uri parameter
 * {@value #USER_ID_PARAM}), so the appserver writes changes in that user's name. Requests made
 * without a signed-in (evided) user go unchanged.
 */
@RequiredArgsConstructor
public class UserAddingAppserverService implements AppserverService {

    public static final String USER_ID_PARAM = "userId";

    @NonNull private final AppserverService delegate;
    @NonNull private final AuthenticationHolder authenticationHolder;

    @Override
    public @NonNull String call(@NonNull XmlAppserverRequest request) {
        if (!authenticationHolder.isPresent()) {
            return delegate.call(request);
        }
        UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
        if (!currentAuth.isEvided()) {
            return delegate.call(request);
        }
        return delegate.call(request.withUriParam(USER_ID_PARAM, currentAuth.getActiveUser().getId()));
    }
}
