package cz.sollania.portaro.appserver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Sends each request with the authorization of the authorizer; when the appserver refuses the
 * authorization (HTTP 401), a new one is obtained and the request sent once more.
 */
@Slf4j
@RequiredArgsConstructor
public class AuthorizedAppserverService implements AppserverService {

    @NonNull private final AppserverService delegate;
    @NonNull private final AppserverAuthorizerByKey authorizer;

    @Override
    public @NonNull String call(@NonNull XmlAppserverRequest request) {
        try {
            return delegate.call(authorizer.authorize(request));
        } catch (IllegalStateException e) {
            if (!AppserverAuthorizerByKey.isUnauthorized(e)) {
                throw e;
            }
            log.debug("Appserver refused the authorization of {}, authorizing again", request);
            authorizer.invalidate();
            return delegate.call(authorizer.authorize(request));
        }
    }
}
