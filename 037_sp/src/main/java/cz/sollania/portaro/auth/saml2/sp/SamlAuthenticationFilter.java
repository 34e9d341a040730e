/*
 * Runs once per request: it resolves the current department from the request and looks up a SAML2
 * authentication request for that department. If none is found, the request goes on down the
 * filter chain unchanged. Otherwise the request is authenticated and the result is stored through
 * the authentication setter. The saved request is then removed from the repository. Finally the
 * success handler writes the response, and the rest of the chain is skipped.
 */
package cz.sollania.portaro.auth.saml2.sp;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.process.AuthenticationRequestFinder;
import cz.sollania.portaro.commons.servlet.OnceProcessingFilter;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.saml2.provider.service.authentication.AbstractSaml2AuthenticationRequest;
import org.springframework.security.saml2.provider.service.web.Saml2AuthenticationRequestRepository;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;

@RequiredArgsConstructor
public class SamlAuthenticationFilter extends OnceProcessingFilter {

    @NonNull
    private final AuthenticationRequestFinder<Saml2AuthenticationRequest> authenticationRequestFinder;
    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull
    private final Authenticator<Saml2AuthenticationRequest, Saml2SuccessAuthentication> authenticator;
    @NonNull
    private final AuthenticationSetter authenticationHolder;
    @NonNull
    private final Saml2AuthenticationRequestRepository<AbstractSaml2AuthenticationRequest> authenticationRequestRepository;
    /**
     * Initialized inline, so Lombok leaves it out of the generated constructor, and every instance
     * uses a default SimpleUrlAuthenticationSuccessHandler, which answers with a redirect.
     */
    @NonNull
    private final AuthenticationSuccessHandler successHandler = new SimpleUrlAuthenticationSuccessHandler();

    @Override
    public void doFilterOnce(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

        // The department is resolved before the lookup because the finder needs it to locate a
        // request.
        Department department = currentDepartmentWebResolver.resolve(request);

        Optional<Saml2AuthenticationRequest> authRequest = authenticationRequestFinder.findAuthenticationRequest(request, department);
        // Only requests that carry a SAML2 authentication request are handled here, and the early
        // return keeps the others from reaching the authenticator.
        if (authRequest.isEmpty()) {
            chain.doFilter(request, response);
            return;
        }

        Saml2SuccessAuthentication successAuth = authenticator.authenticate(authRequest.get());
        // The authentication is stored before the success handler runs, so the handler and any
        // later code see the user as logged in.
        authenticationHolder.addAuthentication(successAuth);

        // The saved request is cleared once it has been used, so a later request does not find it
        // again.
        authenticationRequestRepository.removeAuthenticationRequest(request, response);
        // The chain is not continued after success, because the handler has already produced the
        // response.
        successHandler.onAuthenticationSuccess(request, response, successAuth);
    }
}
