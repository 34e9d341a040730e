/*
 * Builds the WebClientRequest that describes the current HTTP request and caches it as the request
 * attribute webClientRequest. Every later resolve within the same request returns that same
 * object. A new one gathers a trace id from the provider, the HTTP session id if a session exists,
 * and the current time. It also records the requester IP, user agent, full URL, the active user of
 * the current authentication and the current department.
 */
package cz.sollania.portaro.util.logging;

import cz.sollania.portaro.auth.AuthenticationObjectNotExistsException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.commons.ip.IpAddressFactory;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.web.ResponseHelper;
import cz.sollania.portaro.web.client.StaticWebClientRequest;
import cz.sollania.portaro.web.client.WebClientRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class WebClientRequestWebResolver implements WebResolver<WebClientRequest> {

    @NonNull
    private final CurrentAuthWebResolver currentAuthWebResolver;

    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;

    @NonNull
    private final Provider<UUID> traceIdRepository;

    /**
     * The result is always present, because resolve either returns the cached attribute or builds
     * a new request.
     */
    public Optional<WebClientRequest> tryResolve(@NonNull HttpServletRequest request) {
        return Optional.of(resolve(request));
    }

    @Override
    public WebClientRequest resolve(@NonNull HttpServletRequest httpServletRequest) {

        // The cast throws ClassCastException if other code stored a different type under this
        // attribute name.
        WebClientRequest request = (WebClientRequest) httpServletRequest.getAttribute("webClientRequest");

        if (request == null) {
            request = createNewRequest(httpServletRequest);
        }

        return request;
    }

    private WebClientRequest createNewRequest(HttpServletRequest request) {

        BasicUser activeUser = getUserAuthentication(request).getActiveUser();

        Optional<String> httpSessionId = getHttpSessionId(request);

        // Without an HTTP session, a freshly generated identifier string takes the session id's
        // place and the session id itself is passed as null. This gives each sessionless request a
        // distinct id.
        StaticWebClientRequest clientRequest = new StaticWebClientRequest(traceIdRepository.get(),
                httpSessionId.orElseGet(UuidGenerator::forIdentifierString),
                httpSessionId.orElse(null),
                Instant.now(),
                IpAddressFactory.createRequesterIpAddress(request),
                getUserAgent(request),
                ResponseHelper.getFullRequestUrl(request),
                activeUser,
                currentDepartmentWebResolver.resolve(request));

        // The request is stored before returning, so repeated resolves do not draw a new trace id
        // or generate a new identifier.
        request.setAttribute("webClientRequest", clientRequest);

        return clientRequest;
    }

    private Optional<String> getHttpSessionId(HttpServletRequest request) {
        // Passing false avoids creating a session merely to build the request.
        HttpSession session = request.getSession(false);

        if (session != null) {
            return Optional.of(session.getId());
        }
        else {
            return Optional.empty();
        }
    }

    private UserAuthentication getUserAuthentication(HttpServletRequest request) {

        try {
            return currentAuthWebResolver.resolve(request);
        }
        catch (AuthenticationObjectNotExistsException e) {
            // A request without an authentication object is treated as coming from an anonymous
            // user instead of failing.
            return CurrentAuth.createAsAnonymous(NoConcreteUser.anonymousUser());
        }
    }

    private String getUserAgent(HttpServletRequest request) {
        String userAgent = request.getHeader("User-Agent");
        return StringUtil.notBlankTrimmedString(userAgent);
    }
}
