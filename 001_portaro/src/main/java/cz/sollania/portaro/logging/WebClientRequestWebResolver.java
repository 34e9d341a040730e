/*
 * Builds the WebClientRequest that describes the current HTTP request, at most once per servlet
 * request. resolve first checks the webClientRequest attribute. If it is empty, a new object is
 * assembled from the authenticated user, session id, client IP, User-Agent, full URL and current
 * department. The new object is stored under that attribute, so later calls in the same request
 * return the same instance.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.auth.AuthenticationObjectNotExistsException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.commons.ip.IpAddressFactory;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.ResponseHelper;
import cz.sollania.portaro.web.client.StaticWebClientRequest;
import cz.sollania.portaro.web.client.WebClientRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class WebClientRequestWebResolver implements WebResolver<WebClientRequest> {

    @NonNull
    private final CurrentAuthWebResolver currentAuthWebResolver;

    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;

    /**
     * Supplies the trace id of each newly built request.
     */
    @NonNull
    private final Provider<UUID> traceIdRepository;

    @Override
    public Optional<WebClientRequest> tryResolve(final @NonNull HttpServletRequest request) {
        // The result is never empty, because resolve always yields a request and builds one when
        // needed.
        return Optional.of(resolve(request));
    }

    @Override
    public WebClientRequest resolve(@NonNull final HttpServletRequest httpServletRequest) {
        WebClientRequest request = (WebClientRequest) httpServletRequest.getAttribute("webClientRequest");
        if (request == null) {
            request = createNewRequest(httpServletRequest);
        }
        return request;
    }

    private WebClientRequest createNewRequest(final HttpServletRequest request) {
        // When no authentication object exists, an anonymous one is used, so a built request
        // always has an active user.
        final User activeUser = getUserAuthentication(request).getActiveUser();
        final Optional<String> httpSessionId = getHttpSessionId(request);
        // With no servlet session, a random UUID string becomes the session id and the HTTP
        // session id stays null. Each such request thus gets its own id.
        final StaticWebClientRequest clientRequest = new StaticWebClientRequest(traceIdRepository.get(),
                httpSessionId.orElseGet(() -> UUID.randomUUID().toString()), httpSessionId.orElse(null),
                Instant.now(),
                IpAddressFactory.createRequesterIpAddress(request), getUserAgent(request), ResponseHelper.getFullRequestUrl(request),
                activeUser, currentDepartmentWebResolver.resolve(request));

        // Caching under the request attribute keeps the trace id and any random session id stable
        // across repeated resolves within one request.
        request.setAttribute("webClientRequest", clientRequest);
        return clientRequest;
    }

    private Optional<String> getHttpSessionId(final HttpServletRequest request) {
        // getSession(false) reads an existing session without creating one.
        final HttpSession session = request.getSession(false);
        if (session != null) {
            return Optional.of(session.getId());
        }
        return Optional.empty();
    }

    private UserAuthentication getUserAuthentication(final HttpServletRequest request) {
        try {
            return currentAuthWebResolver.resolve(request);
        } catch (AuthenticationObjectNotExistsException e) {
            return CurrentAuth.createAsAnonymous();
        }
    }

    private String getUserAgent(final HttpServletRequest request) {
        // The User-Agent header is passed through StringUtil.notBlankTrimmedString before it is
        // stored.
        return StringUtil.notBlankTrimmedString(request.getHeader("User-Agent"));
    }
}
