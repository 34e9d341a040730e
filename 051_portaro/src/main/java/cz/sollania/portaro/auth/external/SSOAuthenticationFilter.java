package cz.sollania.portaro.auth.external;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.AuthenticationException;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.localization.Texts;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Single sign-on at an external provider on the matched login path: a request without the
 * provider's answer is redirected to the provider; the returning request is authenticated, the
 * authentication is added to the current ones and the success handler redirects further.
 */
@Slf4j
@RequiredArgsConstructor
public class SSOAuthenticationFilter<AUTH_REQUEST extends AuthenticationRequest<?>, SUCCESS_AUTH extends AuthoritiedSuccessAuthentication> extends OncePerRequestFilter {

    @NonNull private final RequestMatcher requestMatcher;
    @NonNull private final SsoConsumer<AUTH_REQUEST> ssoConsumer;
    @NonNull private final Authenticator<AUTH_REQUEST, ? extends SUCCESS_AUTH> authenticator;
    @NonNull private final AuthenticationSuccessHandler successHandler;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource;

    /**
     * The sign-in must outlive the redirect which follows it, so it is stored in the http session
     * (under the same attribute as the application's security context repository uses).
     */
    @NonNull private final SecurityContextRepository securityContextRepository = new HttpSessionSecurityContextRepository();

    /**
     * Each sign-in method (CAS, E-ZAK) has its own instance of this filter, and each of them runs once
     * per request: the mark of "already filtered" is the instance's own.
     */
    @Override
    protected String getAlreadyFilteredAttributeName() {
        return super.getAlreadyFilteredAttributeName() + "." + System.identityHashCode(this);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        if (!requestMatcher.matches(request)) {
            chain.doFilter(request, response);
            return;
        }

        if (ssoConsumer.containsExternalCancelRequest(request)) {
            throw new AuthenticationException("External login cancelled by user", Texts.ofNative("Přihlášení bylo zrušeno"), 1);
        }

        if (!ssoConsumer.containsExternalAuthRequest(request)) {
            String redirectUrl = ssoConsumer.createSSORedirectUrl(request);
            log.debug("Redirecting to external login {}", redirectUrl);
            response.sendRedirect(redirectUrl);
            return;
        }

        AUTH_REQUEST authRequest = ssoConsumer.createAuthenticationRequest(request);
        if (authRequest instanceof AbstractAuthenticationToken token) {
            token.setDetails(authenticationDetailsSource.buildDetails(request));
        }
        SUCCESS_AUTH successAuth = authenticator.authenticate(authRequest);
        authenticationHolder.addAuthentication(successAuth);
        securityContextRepository.saveContext(SecurityContextHolder.getContext(), request, response);
        successHandler.onAuthenticationSuccess(request, response, successAuth);
    }
}
