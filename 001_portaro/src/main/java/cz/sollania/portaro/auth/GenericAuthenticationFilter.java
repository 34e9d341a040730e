package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.TokenAuthenticationRequestFinder;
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
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Prihlasi pozadavek, ktery nese token daneho zpusobu prihlaseni (http basic, token, user-agent...);
 * pozadavek bez tokenu projde beze zmeny. Neuspesne prihlaseni vyhodi vyjimku autentikatoru.
 */
@Slf4j
@RequiredArgsConstructor
public class GenericAuthenticationFilter<REQ extends AuthenticationRequest<?>, RES extends AuthoritiedSuccessAuthentication> extends OncePerRequestFilter {

    @NonNull private final TokenAuthenticationRequestFinder<?, REQ> authenticationRequestFinder;
    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final Authenticator<REQ, RES> authenticator;
    @NonNull private final AuthenticationSetter authenticationSetter;

    /** Marks a request signed in by one of these filters: a later one (e.g. a bot's user agent) does not replace its credentials' sign-in. */
    private static final String SIGNED_IN_ATTRIBUTE = GenericAuthenticationFilter.class.getName() + ".SIGNED_IN";

    /**
     * Each sign-in method has its own instance of this class in the chain; the "already filtered"
     * mark is kept per instance, so that one method's filter does not skip the next one's.
     */
    @Override
    protected String getAlreadyFilteredAttributeName() {
        return super.getAlreadyFilteredAttributeName() + "." + System.identityHashCode(this);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        Optional<REQ> authRequest = authenticationRequestFinder.findAuthenticationRequest(request, currentDepartmentWebResolver);
        if (authRequest.isPresent() && request.getAttribute(SIGNED_IN_ATTRIBUTE) == null) {
            log.debug("Authenticating {}", authRequest.get());
            RES authentication = authenticator.authenticate(authRequest.get());
            if (authentication != null) {
                authenticationSetter.setAuthentication(CompositeSuccessAuthentication.ofSingle(authentication));
                request.setAttribute(SIGNED_IN_ATTRIBUTE, Boolean.TRUE);
                log.debug("Authenticated {}", authentication);
            } else {
                log.debug("No authentication for {}", authRequest.get());
            }
        }
        filterChain.doFilter(request, response);
    }
}
