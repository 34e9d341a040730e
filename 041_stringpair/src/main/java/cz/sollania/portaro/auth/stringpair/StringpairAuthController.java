/*
 * Serves two POST login endpoints, one a JSON API and one a form page. Both authenticate the
 * posted username and password for the current department through the string-pair password
 * authenticator and keep the result in the authentication holder. The API path then reads the held
 * authentication back and converts it to a response. The page path redirects, and it accepts the
 * requested target only if it parses as a relative path or as an http or https URL on the
 * request's own host name.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.net.URISyntaxException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class StringpairAuthController extends GenericApiController {

    /**
     * The concatenations resolve to "/api/auth/internal" and "/auth/internal", and the page
     * handler maps both page paths.
     */
    public static final String API_AUTH_ENDPOINT = "/api" + "/auth" + "/internal";
    public static final String PAGE_AUTH_ENDPOINT = "/auth" + "/internal";
    public static final String PAGE_AUTH_ENDPOINT_OLD = "/login/internal/login";

    @NonNull
    private final StringpairPasswordAuthenticator stringpairPasswordAuthenticator;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Converter<UserAuthentication, CurrentAuthResponse> currentAuthToResponseConverter;

    //e.g. /api/auth/internal
    @PostMapping(StringpairAuthController.API_AUTH_ENDPOINT)
    public CurrentAuthResponse apiAuth(
            @RequestBody UsernamePasswordPairRequest request,
            @CurrentDepartment
            Department currentDepartment,
            HttpServletRequest httpRequest
    ) {
        stringpairPasswordAuthenticator.authenticateAndHold(request.getUsername(), request.getPassword(), currentDepartment, httpRequest);
        // The response comes from reading the holder back, not from the return value, so it
        // reflects whatever the holder reports as current after the new authentication is added.
        return currentAuthToResponseConverter.convert(authenticationHolder.getCurrentAuth());
    }

    @PostMapping({PAGE_AUTH_ENDPOINT, PAGE_AUTH_ENDPOINT_OLD})
    public ModelAndView pageAuth(
            @ModelAttribute
            UsernamePasswordPairPagedRequest request,
            @CurrentDepartment
            Department currentDepartment,
            HttpServletRequest httpRequest
    ) {
        stringpairPasswordAuthenticator.authenticateAndHold(request.getUsername(), request.getPassword(), currentDepartment, httpRequest);
        // When the redirect is absent or rejected, the target falls back to "/".
        return ModelAndPageViewFactory.redirect(request.getRedirect().filter(target -> isLocalRedirect(target, httpRequest)).orElse("/"));
    }

    private static boolean isLocalRedirect(String target, HttpServletRequest httpRequest) {
        if (target.indexOf('\\') >= 0) {
            return false;
        }
        URI uri;
        try {
            uri = new URI(target);
        } catch (URISyntaxException e) {
            return false;
        }
        // A relative reference is accepted only without an authority part, which excludes
        // network-path forms starting with "//".
        if (uri.getScheme() == null) {
            return uri.getRawAuthority() == null;
        }
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && uri.getHost() != null
                && uri.getHost().equalsIgnoreCase(httpRequest.getServerName());
    }
}
