package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.listen.SuccessAuthenticationListener;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.Transient;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.TransientSecurityContext;

/**
 * Drzi prihlaseni aktualniho vlakna (pozadavku).
 * The successful sign-ins of the session are kept together (as a composite) in the Spring
 * security context of the thread; an authentication put there by a Spring Security filter is read
 * through the composite resolver.
 */
@RequiredArgsConstructor
public class AuthenticationHolder implements AuthenticationProvider, AuthenticationCleaner, AuthenticationSetter {

    @NonNull private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    @NonNull private final List<SuccessAuthenticationListener> onEvidedSuccessListeners = new CopyOnWriteArrayList<>();

    /**
     * Zda je ve vlakne nejake prihlaseni.
     */
    public boolean isPresent() {
        return SecurityContextHolder.getContext().getAuthentication() != null;
    }

    public UserAuthentication getCurrentAuth() {
        Authentication authentication = currentSpringAuthentication();
        if (authentication instanceof HeldAuthentication held) {
            return held.getComposite();
        }
        if (authentication instanceof UserAuthentication userAuthentication) {
            return userAuthentication;
        }
        if (compositeUserAuthenticationAuthenticationResolver.supports(authentication)) {
            return new ResolvedUserAuthentication(authentication, compositeUserAuthenticationAuthenticationResolver);
        }
        throw new AuthenticationObjectNotExistsException("Authentication %s of type %s is not a user authentication".formatted(authentication, authentication.getClass().getName()));
    }

    @Override
    public CompositeSuccessAuthentication getAuthentication() {
        Authentication authentication = currentSpringAuthentication();
        if (authentication instanceof HeldAuthentication held) {
            return held.getComposite();
        }
        return CompositeSuccessAuthentication.ofSingle(getCurrentAuth());
    }

    /**
     * Adds the sign-in to those of the session (e.g. a second factor after the password); an
     * evided (not anonymous) sign-in is announced to the listeners. The sign-ins of a request-only context (a request filter's:
     * HTTP Basic, token...) are not the session's, so they are not kept with it.
     */
    public void addAuthentication(@NonNull AuthoritiedSuccessAuthentication authentication) {
        Authentication current = SecurityContextHolder.getContext().getAuthentication();
        List<UserAuthentication> auths = new ArrayList<>();
        if (current instanceof HeldAuthentication held && !(SecurityContextHolder.getContext() instanceof TransientSecurityContext)) {
            auths.addAll(held.getComposite().getAuths());
        }
        auths.add(authentication);
        setAuthentication(new CompositeSuccessAuthentication(auths));
        announce(authentication);
    }

    /**
     * Announces an evided (not anonymous) sign-in to the listeners, also one held by setAuthentication (e.g. a switch to another user).
     */
    public void announce(@NonNull AuthoritiedSuccessAuthentication authentication) {
        if (authentication.isEvided()) {
            onEvidedSuccessListeners.forEach(listener -> listener.onSuccess(authentication));
        }
    }

    /**
     * The sign-ins of the composite get their authenticity and additional authorities (e.g. a token's scopes) from the resolvers their methods
     * registered (a request filter's sign-in comes here directly, not through addAuthentication).
     */
    public void setAuthentication(@NonNull CompositeSuccessAuthentication authentication) {
        resolveAuthenticities(authentication);
        // the sign-ins of request filters (token, HTTP Basic, user agent, bearer token) are @Transient: they sign in their request only, not the session
        SecurityContext context = authentication.getAuths().stream().allMatch(auth -> AnnotationUtils.getAnnotation(auth.getClass(), Transient.class) != null)
                ? new TransientSecurityContext()
                : SecurityContextHolder.createEmptyContext();
        context.setAuthentication(new HeldAuthentication(authentication));
        SecurityContextHolder.setContext(context);
    }

    /**
     * Gives the sign-ins of the composite their authenticity and additional authorities, as holding it does; also for a composite that is
     * not held itself (e.g. the sign-in a switch at the sign-in keeps as previous).
     */
    public void resolveAuthenticities(@NonNull CompositeSuccessAuthentication authentication) {
        for (UserAuthentication auth : authentication.getAuths()) {
            if (auth instanceof GenericAuthoritiedSuccessAuthentication generic) {
                generic.setAuthenticity(compositeUserAuthenticationAuthenticationResolver.resolveAuthenticity(generic));
                generic.setAdditionalAuthorities(compositeUserAuthenticationAuthenticationResolver.resolveAdditionalAuthorities(generic));
            }
        }
    }

    @Override
    public void clearAuthentication() {
        SecurityContextHolder.clearContext();
    }

    public void addOnEvidedSuccessListener(@NonNull SuccessAuthenticationListener listener) {
        onEvidedSuccessListeners.add(listener);
    }

    /**
     * Provede akci v jinem vlakne (z executoru) s danym prihlasenim; prihlaseni volajiciho vlakna
     * se nezmeni.
     */
    public <T> CompletableFuture<T> asyncAuthenticated(UserAuthentication authentication, Executor executor, Supplier<T> action) {
        Authentication springAuthentication = toSpringAuthentication(authentication);
        return CompletableFuture.supplyAsync(() -> {
            SecurityContext context = SecurityContextHolder.createEmptyContext();
            context.setAuthentication(springAuthentication);
            SecurityContextHolder.setContext(context);
            try {
                return action.get();
            } finally {
                SecurityContextHolder.clearContext();
            }
        }, executor);
    }

    private Authentication currentSpringAuthentication() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            throw new AuthenticationObjectNotExistsException("There is no authentication in current thread");
        }
        return authentication;
    }

    private static Authentication toSpringAuthentication(UserAuthentication authentication) {
        if (authentication instanceof Authentication springAuthentication) {
            return springAuthentication;
        }
        if (authentication instanceof CompositeSuccessAuthentication composite) {
            return new HeldAuthentication(composite);
        }
        return new HeldAuthentication(CompositeSuccessAuthentication.ofSingle(authentication));
    }

    private static Collection<GrantedAuthority> authoritiesOf(UserAuthentication authentication) {
        Set<GrantedAuthority> authorities = new LinkedHashSet<>();
        authentication.getRole().forEach(role -> authorities.add(new SimpleGrantedAuthority(role)));
        if (authentication instanceof Authentication springAuthentication) {
            authorities.addAll(springAuthentication.getAuthorities());
        }
        return authorities;
    }

    /**
     * The session's sign-ins as one Spring authentication: principal is the active user,
     * authorities are the roles and authorities of the active user's sign-ins.
     */
    private static final class HeldAuthentication extends AbstractAuthenticationToken {

        @NonNull private final CompositeSuccessAuthentication composite;

        private HeldAuthentication(@NonNull CompositeSuccessAuthentication composite) {
            super(composite.activeUserAuths().flatMap(auth -> authoritiesOf(auth).stream()).collect(Collectors.toCollection(LinkedHashSet::new)));
            this.composite = composite;
            setAuthenticated(true);
        }

        CompositeSuccessAuthentication getComposite() {
            return composite;
        }

        @Override
        public Object getCredentials() {
            return "";
        }

        @Override
        public Object getPrincipal() {
            return composite.getActiveUser();
        }
    }

    /**
     * Authentication of a sign-in method read through the composite resolver.
     */
    @RequiredArgsConstructor
    private static final class ResolvedUserAuthentication implements UserAuthentication {

        @NonNull private final Authentication authentication;
        @NonNull private final CompositeUserAuthenticationAuthenticationResolver resolver;

        @Override
        public User getActiveUser() {
            return resolver.resolveActiveUser(authentication);
        }

        @Override
        public AuthableUser getAuthenticatedUser() {
            return resolver.resolveAuthenticatedUser(authentication);
        }

        @Override
        public Set<String> getRole() {
            Set<String> roles = new LinkedHashSet<>();
            authentication.getAuthorities().forEach(authority -> roles.add(authority.getAuthority()));
            resolver.resolveAdditionalAuthorities(authentication).forEach(authority -> roles.add(authority.getAuthority()));
            return roles;
        }

        @Override
        public Authenticity getAuthenticity() {
            return resolver.resolveAuthenticity(authentication);
        }
    }
}
