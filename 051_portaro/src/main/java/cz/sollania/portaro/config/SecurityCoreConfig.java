/*
 * Spring configuration for the security core. It sets how anonymous authentications are recognised
 * and lets them be kept in the HTTP session. It builds converters that turn the current
 * authentication into response objects, used by a login success handler that only redirects to
 * local targets. It also provides a logout controller and a session-scoped listener container.
 * Once the application is ready, it registers a listener on the authentication holder that saves a
 * "user-login" event for each successful authentication whose type passes the filter built from
 * the authenticationEventSavingTypes list.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.OnlyThrowingAuthenticationFailureHandler;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.anonym.AnonymSuccessAuthentication;
import cz.sollania.portaro.auth.current.AuthableUserResponse;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.listen.AuthenticationSuccessMultipleListener;
import cz.sollania.portaro.auth.listen.FilteredSuccessAuthenticationListener;
import cz.sollania.portaro.auth.listen.SuccessAuthenticationListener;
import cz.sollania.portaro.auth.logout.HolderCleaningLogouter;
import cz.sollania.portaro.auth.logout.LogoutController;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.view.AuthableUserToResponseConverter;
import cz.sollania.portaro.auth.view.CurrentAuthToResponseConverter;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.auth.spring.AjaxAwareSimpleUrlAuthenticationSuccessHandler;
import cz.sollania.portaro.web.ResponseEntityHttpResponseWriter;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AuthenticationTrustResolver;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;
import org.springframework.security.web.util.UrlUtils;
import org.springframework.web.context.WebApplicationContext;

@Configuration
@RequiredArgsConstructor
public class SecurityCoreConfig {

    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final UserByBasicUserLoader userLoader;
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthReadableDepartmentsLoader;
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull
    private final ResponseEntityHttpResponseWriter responseEntityHttpResponseWriter;
    @NonNull
    private final Eventer eventer;

    @Bean
    public AuthenticationTrustResolver trustResolver() {
        // Marking AnonymSuccessAuthentication as the anonymous class makes this resolver report
        // the application's own anonymous authentication as anonymous.
        AuthenticationTrustResolverImpl bean = new AuthenticationTrustResolverImpl();
        bean.setAnonymousClass(AnonymSuccessAuthentication.class);
        return bean;
    }

    @Bean
    public SecurityContextRepository securityContextRepository() {
        HttpSessionSecurityContextRepository bean = new HttpSessionSecurityContextRepository();
        // HttpSessionSecurityContextRepository does not save a context that its trust resolver
        // calls anonymous. This resolver therefore answers differently from trustResolver() on
        // that one question.
        bean.setTrustResolver(new AuthenticationTrustResolver() {

            @Override
            public boolean isAnonymous(Authentication authentication) {
                // Answering false for every authentication makes the repository store
                // AnonymSuccessAuthentication contexts in the session like any other.
                return false; // anonym auth can be evidenced too
            }

            @Override // just delegate
            public boolean isRememberMe(Authentication authentication) {
                // Inside a @Configuration class, calling trustResolver() returns the singleton
                // bean, so remember-me detection is the same as in the shared resolver.
                return trustResolver().isRememberMe(authentication);
            }

        });
        return bean;
    }

    @Bean
    public AuthenticationFailureHandler failureHandler() {
        return new OnlyThrowingAuthenticationFailureHandler();
    }

    @Bean
    public Converter<UserAuthentication, CurrentAuthResponse> currentAuthToResponseConverter() {
        // The user part of the response comes from the authableUserToResponseConverter bean. The
        // readable and editable department loaders are passed in that order.
        return new CurrentAuthToResponseConverter(currentAuthReadableDepartmentsLoader, currentAuthEditableDepartmentsLoader, authableUserToResponseConverter(), userLoader);
    }

    @Bean
    public Converter<AuthableUser, AuthableUserResponse> authableUserToResponseConverter() {
        return new AuthableUserToResponseConverter(userLoader);
    }

    // redirect target is taken from the "redirect" request parameter
    @Bean
    public AuthenticationSuccessHandler redirectParameterSearchingSuccessHandler() {
        SimpleUrlAuthenticationSuccessHandler successHandler = new AjaxAwareSimpleUrlAuthenticationSuccessHandler(authenticationHolder, currentAuthToResponseConverter(), responseEntityHttpResponseWriter);
        successHandler.setTargetUrlParameter("redirect");
        RedirectStrategy defaultRedirectStrategy = new DefaultRedirectStrategy();
        // Wraps the default strategy so that only URLs accepted by isLocalRedirect are followed.
        // Any other target, for example an absolute URL naming a different host, is replaced by
        // "/".
        successHandler.setRedirectStrategy((request, response, url) -> {
            if (isLocalRedirect(request.getServerName(), url)) {
                defaultRedirectStrategy.sendRedirect(request, response, url);
            } else {
                defaultRedirectStrategy.sendRedirect(request, response, "/");
            }
        });
        return successHandler;
    }

    /**
     * Decides whether a redirect target stays on the server that received the request. A null URL
     * counts as not local.
     */
    private static boolean isLocalRedirect(String serverName, String url) {
        if (url == null) {
            return false;
        }
        // An absolute URL must parse as a URI, use http or https, and have a host equal to the
        // request's server name, ignoring case. Anything else, such as a malformed URL or another
        // scheme, returns false.
        if (UrlUtils.isAbsoluteUrl(url)) {
            URI uri;
            try {
                uri = URI.create(url);
            } catch (IllegalArgumentException e) {
                return false;
            }
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(serverName);
        }
        // A relative URL is accepted unless, after trimming, it begins with "//", "/\" or "\".
        // Browsers can read those forms as pointing at another host. For example, "/search?q=1"
        // passes while "//host/x" does not.
        String trimmed = url.trim();
        return !trimmed.startsWith("//") && !trimmed.startsWith("/\\") && !trimmed.startsWith("\\");
    }

    @Bean
    public List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes() {
        // A mutable, initially empty list. It is passed as the allowed-types filter when the
        // login-event listener is registered.
        return new ArrayList<>();
    }

    @Bean
    public LogoutController logoutController() {
        // Logging out runs the added HolderCleaningLogouter, which is given the same
        // authentication holder the controller uses.
        return new LogoutController(authenticationHolder, responseEntityHttpResponseWriter)
                .addLogouter(new HolderCleaningLogouter(authenticationHolder));
    }

    /**
     * supposed to serve as container for request events - manages dispatching to listeners
     */
    @Bean
    @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.TARGET_CLASS)
    public AuthenticationSuccessMultipleListener interactiveAuthenticationSuccessEventListener() {
        // Session scope with a class-based proxy gives one instance per HTTP session. Singleton
        // beans can still hold a reference, because the proxy resolves the current session's
        // instance on each call.
        return new AuthenticationSuccessMultipleListener();
    }

    // saves a user-login event for successful authentications of the allowed types
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationSuccessEventSaving() {
        // Local record that forms the saved event payload: the user's id and the simple class name
        // of the authentication.
        record SuccessAuthenticationEventData(Integer userId, String authenticationType) {}

        SuccessAuthenticationListener eventSavingListener = authentication -> {
            // The user id is read from the holder's current authentication, not from the listener
            // argument. Only the type name comes from the authentication that fired the event.
            SuccessAuthenticationEventData eventData = new SuccessAuthenticationEventData(authenticationHolder.getCurrentAuth().getAuthenticatedUser().getId(), authentication.getClass().getSimpleName());
            eventer.save("user-login", authentication, authentication.getCtx(), eventData);
        };
        // Registration waits for ApplicationReadyEvent, so it happens after the context has fully
        // started.
        authenticationHolder.addOnEvidedSuccessListener(FilteredSuccessAuthenticationListener.forAllowedTypes(eventSavingListener, authenticationEventSavingTypes()));
    }

}
