/*
 * Handles POST /api/auth/ldap by turning a username/password body and the current department into
 * an LdapAuthenticationRequest. It runs the request through the injected authenticator and stores
 * the success in the AuthenticationHolder. It then returns the holder's current authentication
 * converted to a DTO.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthDto;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.stringpair.UsernamePasswordPairRequest;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpServletRequest;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"authenticator", "authenticationHolder", "currentAuthToResponseConverter"})})
@RequestMapping(LdapAuthController.AUTH_ENDPOINT)
@ResponseBody
public class LdapAuthController extends GenericApiController {

    public static final String AUTH_ENDPOINT = "/api/auth/ldap";

    // Initialised in place, so RequiredArgsConstructor leaves it out of the constructor, which
    // takes only the three names listed in ConstructorProperties.
    @NonNull
    private final AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource = new WebAuthenticationDetailsSource();
    @NonNull
    private final Authenticator<LdapAuthenticationRequest, ? extends AuthoritiedSuccessAuthentication> authenticator;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Converter<UserAuthentication, CurrentAuthDto> currentAuthToResponseConverter;

    @PostMapping
    public CurrentAuthDto login(
            @RequestBody UsernamePasswordPairRequest request,
            @CurrentDepartment Department currentDepartment,
            HttpServletRequest httpRequest
    ) {
        LdapAuthenticationRequest authRequest = new LdapAuthenticationRequest(currentDepartment, request.getUsername(), request.getPassword());
        // Request details are attached before authenticating, so the resulting authentication can
        // carry them.
        authRequest.setDetails(authenticationDetailsSource.buildDetails(httpRequest));
        // If authenticate throws, the holder is never updated and the exception leaves the
        // endpoint.
        AuthoritiedSuccessAuthentication successAuth = this.authenticator.authenticate(authRequest);
        this.authenticationHolder.addAuthentication(successAuth);
        // Returns the holder's whole current auth after the addition, not just the LDAP result.
        return this.currentAuthToResponseConverter.convert(authenticationHolder.getCurrentAuth());
    }
}
