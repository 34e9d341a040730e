/*
 * Only requests accepted by the enter or exit matcher are handled; every other request goes down
 * the chain untouched. SwitchedUserAuthenticator builds the new sign-ins: for enter it gets the
 * user loaded by the id parameter and the department resolved from the request. Switched sign-ins
 * in the result get their authenticity from the composite resolver before the result is stored
 * through the AuthenticationHolder. The Spring context is then saved to the session or kept for
 * this request only, an event is published or announced, and the success handler writes the
 * response.
 */
package cz.sollania.portaro.auth.switchuser;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.user.User;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.TransientSecurityContext;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * On the enter path switches the active user to the user given by id in the request parameter, on
 * the exit path switches back to the authentications held before; the result goes to the session
 * and the request is finished by the success (or failure) handler.
 */
@Slf4j
@RequiredArgsConstructor
public class SwitchUserFilter extends OncePerRequestFilter {

    @NonNull private final ByIdLoadable<User, String> userLoader;
    /**
     * Name of the request parameter holding the target user's id; it is read only on the enter
     * path.
     */
    @NonNull private final String userIdParameter;
    @NonNull private final RequestMatcher enterRequestMatcher;
    @NonNull private final RequestMatcher exitRequestMatcher;
    @NonNull private final SwitchedUserAuthenticator switchedUserAuthenticator;
    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final AuthenticationSuccessHandler successHandler;
    @NonNull private final AuthenticationFailureHandler failureHandler;
    @NonNull private final ApplicationEventPublisher applicationEventPublisher;
    @NonNull private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    /**
     * Initialized here, so the Lombok constructor does not take it; it is always session-backed
     * and is used only when the request's context is not transient.
     */
    @NonNull private final SecurityContextRepository securityContextRepository = new HttpSessionSecurityContextRepository();

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain chain) throws ServletException, IOException {
        // Enter is tested first, so a request that both matchers accept is handled as an enter.
        final boolean enter = enterRequestMatcher.matches(request);
        if (!enter && !exitRequestMatcher.matches(request)) {
            chain.doFilter(request, response);
            return;
        }

        final CompositeSuccessAuthentication newAuth;
        try {
            // Exit reads no parameter; when the current sign-in is not switched it throws
            // AuthenticationCredentialsNotFoundException, which the failure handler answers.
            newAuth = enter ? switchTo(request) : switchedUserAuthenticator.exit();
        } catch (AuthenticationException e) {
            log.info("User switch failed: {}", e.getMessage());
            // The failure handler writes the response and the chain is not continued.
            failureHandler.onAuthenticationFailure(request, response, e);
            return;
        } catch (AccessDeniedException e) {
            // Rethrown rather than given to the failure handler, so a refused permission is not
            // answered as a failed sign-in.
            log.info("User switch denied: {}", e.getMessage());
            // answered by the exception resolvers as a denial, in the words of its text
            throw e;
        }

        // Only switched sign-ins get a recomputed authenticity; any other sign-in in the result
        // keeps its own.
        for (UserAuthentication auth : newAuth.getAuths()) {
            if (auth instanceof SwitchedSuccessAuthentication switched) {
                switched.setAuthenticity(compositeUserAuthenticationAuthenticationResolver.resolveAuthenticity(switched));
            }
        }
        // a switch made by a request filter's sign-in (HTTP Basic, ?token=, bearer token: a TransientSecurityContext) switches its request
        // only, as that sign-in signs in its request only; the session keeps its own sign-in
        final boolean requestOnly = SecurityContextHolder.getContext() instanceof TransientSecurityContext;
        // The transient check above is made before this call, on the context the request arrived
        // with.
        authenticationHolder.setAuthentication(newAuth);
        if (requestOnly) {
            // A TransientSecurityContext is not saved by Spring's context repositories, so the
            // session keeps its earlier sign-in.
            SecurityContextHolder.setContext(new TransientSecurityContext(SecurityContextHolder.getContext().getAuthentication()));
        } else {
            securityContextRepository.saveContext(SecurityContextHolder.getContext(), request, response);
        }
        // Read after storing, so the event and the success handler see the new authentication as
        // Spring holds it.
        final Authentication springAuth = SecurityContextHolder.getContext().getAuthentication();
        log.info("Active user switched to {}", newAuth.getActiveUser());

        // Entering as another user gives a single switched sign-in first; exit, or a switch to the
        // originally signed-in user, gives the earlier sign-ins, which take the plain event.
        if (newAuth.getAuths().getFirst() instanceof SwitchedSuccessAuthentication switched) {
            // a sign-in as the other user: saved as a user-login (see authenticationEventSavingTypes), the holder's listeners publish the success
            authenticationHolder.announce(switched);
        } else {
            applicationEventPublisher.publishEvent(new InteractiveAuthenticationSuccessEvent(springAuth, getClass()));
        }
        successHandler.onAuthenticationSuccess(request, response, springAuth);
    }

    /**
     * For example, a missing or blank parameter gives AuthenticationCredentialsNotFoundException
     * and an unknown id gives UsernameNotFoundException, both answered by the failure handler.
     */
    private CompositeSuccessAuthentication switchTo(HttpServletRequest request) {
        final String userId = request.getParameter(userIdParameter);
        if (!StringUtils.hasText(userId)) {
            throw new AuthenticationCredentialsNotFoundException("Missing parameter '%s' with id of user to switch to".formatted(userIdParameter));
        }
        final User targetUser;
        try {
            targetUser = userLoader.getById(userId);
        } catch (ItemNotFoundException e) {
            throw new UsernameNotFoundException("User %s to switch to does not exist".formatted(userId), e);
        }
        // The department of the current request is the context for the permission check and is
        // kept in the switched sign-in.
        return switchedUserAuthenticator.switchTo(targetUser, currentDepartmentWebResolver.resolve(request));
    }
}
