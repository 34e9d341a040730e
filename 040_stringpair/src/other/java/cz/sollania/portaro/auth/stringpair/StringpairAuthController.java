/*
 * HTTP endpoints for username and password login. A JSON API call returns the current
 * authentication, and the form-based page variants redirect afterwards. Both build a
 * StringPairAuthenticationRequest for the current department and run it through the configured
 * authenticator. On success they add the result to the shared AuthenticationHolder. A failed check
 * throws out of the authenticator before anything is added, so the holder is left as it was. Page
 * redirects go through localRedirect, which only lets through relative targets or absolute http(s)
 * targets on the server's own host name.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthDto;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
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
     * JSON login endpoint, answered with the current auth as a DTO.
     */
    public static final String API_AUTH_ENDPOINT = "/api/auth/internal";
    public static final String PAGE_AUTH_ENDPOINT = "/auth/internal";
    /**
     * Older page path, mapped to the same handler as the new one.
     */
    public static final String PAGE_AUTH_ENDPOINT_OLD = "/login/internal/login";

    /**
     * Attaches Spring web details, such as the remote address and session id, to each
     * authentication request.
     */
    private final @NonNull AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource = new WebAuthenticationDetailsSource();
    
    private final @NonNull Authenticator<StringPairAuthenticationRequest, ? extends AuthoritiedSuccessAuthentication> authenticator;
    private final @NonNull AuthenticationHolder authenticationHolder;
    private final @NonNull Converter<UserAuthentication, CurrentAuthDto> currentAuthToResponseConverter;
    
    @PostMapping(API_AUTH_ENDPOINT)
    public CurrentAuthDto apiAuth(@RequestBody UsernamePasswordPairRequest request, @CurrentDepartment Department currentDepartment, HttpServletRequest httpRequest) {
        
        authenticate(request.getUsername(), request.getPassword(), currentDepartment, httpRequest);
        
        // Reads the holder after the new authentication was added, so the response shows the
        // combined current auth, not only this login.
        return currentAuthToResponseConverter.convert(authenticationHolder.getCurrentAuth());
    }
    
    @PostMapping({PAGE_AUTH_ENDPOINT, PAGE_AUTH_ENDPOINT_OLD})
    public ModelAndView pageAuth(@ModelAttribute UsernamePasswordPairPagedRequest request, @CurrentDepartment Department currentDepartment, HttpServletRequest httpRequest) {
        
        
        authenticate(request.getUsername(), request.getPassword(), currentDepartment, httpRequest);
        
        // With no redirect parameter the user lands on "/", and an unusable target is also turned
        // into "/".
        return ModelAndPageViewFactory.redirect(request.getRedirect().map(redirect -> localRedirect(redirect, httpRequest)).orElse("/"));
    }

    private static String localRedirect(String redirect, HttpServletRequest httpRequest) {
        URI uri;
        try {
            // URI.create throws IllegalArgumentException on malformed input such as unencoded
            // spaces; that case falls back to "/".
            uri = URI.create(redirect);
        } catch (IllegalArgumentException e) {
            return "/";
        }
        // No scheme and no authority means a path on this server, so it is kept as written.
        if (uri.getScheme() == null && uri.getRawAuthority() == null) {
            return redirect;
        }
        // Other schemes, such as javascript: or ftp:, are never accepted, whatever the host.
        boolean httpScheme = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        // The host is compared without regard to case, and the port is not compared.
        if (httpScheme && uri.getHost() != null && uri.getHost().equalsIgnoreCase(httpRequest.getServerName())) {
            return redirect;
        }
        return "/";
    }

    private void authenticate(String username, String password, Department currentDepartment, HttpServletRequest httpRequest) {
        // The username is stored as string1 and the password as string2, the order the
        // authenticator expects.
        StringPairAuthenticationRequest authRequest = new StringPairAuthenticationRequest(currentDepartment, username, password);
        authRequest.setDetails(this.authenticationDetailsSource.buildDetails(httpRequest));
        
        // Throws on bad credentials, which skips the next line and leaves the holder unchanged.
        final AuthoritiedSuccessAuthentication successAuth = authenticator.authenticate(authRequest);
        // Adds to the holder's authentications without removing the ones already there.
        authenticationHolder.addAuthentication(successAuth);
    }
    
}
