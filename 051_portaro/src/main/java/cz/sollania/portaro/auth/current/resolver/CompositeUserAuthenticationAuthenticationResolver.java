/*
 * Registry of per-class resolvers that read user data out of Spring Authentication objects. Each
 * with method wraps a typed function in one that casts its argument to the registered class, and
 * stores it in an insertion-ordered map. Each resolve method walks that map and applies the first
 * entry whose class the authentication is an instance of. A missing resolver means an
 * IllegalStateException for the authenticated user and the authenticity, an empty list for the
 * extra authorities, and a fallback to the authenticated user for the active user. Registration is
 * meant to be finished before any resolve call.
 */
package cz.sollania.portaro.auth.current.resolver;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * Tells, for each kind of Spring authentication that a sign-in method produces, who signed in,
 * on whose behalf the user acts, which extra authorities it carries and how trustworthy it is. Each
 * sign-in method registers its authentication class at start; the first registered class the
 * authentication is an instance of is used.
 */
public class CompositeUserAuthenticationAuthenticationResolver {

    /**
     * LinkedHashMap keeps the order of registration, which decides which resolver wins. For
     * example, if a superclass is registered before its subclass, an instance of the subclass gets
     * the superclass's resolver. Registering a class again replaces its function but keeps its
     * original place in the order.
     */
    @NonNull private final Map<Class<?>, Function<Object, AuthableUser>> authenticatedUserResolvers = new LinkedHashMap<>();
    @NonNull private final Map<Class<?>, Function<Object, User>> activeUserResolvers = new LinkedHashMap<>();
    @NonNull private final Map<Class<?>, Function<Object, Collection<? extends GrantedAuthority>>> additionalAuthoritiesResolvers = new LinkedHashMap<>();
    @NonNull private final Map<Class<?>, Function<Object, Authenticity>> authenticityResolvers = new LinkedHashMap<>();
    /**
     * A list, not a map, because only membership is asked for; the order does not matter here.
     */
    @NonNull private final List<Class<?>> standaloneAuthoritiesAuthClasses = new ArrayList<>();

    public <A extends Authentication> CompositeUserAuthenticationAuthenticationResolver withAuthenticatedUserResolverOf(@NonNull Class<A> authClass, @NonNull Function<A, ? extends AuthableUser> resolver) {
        // The cast succeeds because find only hands over authentications that are instances of
        // authClass.
        authenticatedUserResolvers.put(authClass, auth -> resolver.apply(authClass.cast(auth)));
        return this;
    }

    public <A extends Authentication> CompositeUserAuthenticationAuthenticationResolver withActiveUserResolverOf(@NonNull Class<A> authClass, @NonNull Function<A, ? extends User> resolver) {
        activeUserResolvers.put(authClass, auth -> resolver.apply(authClass.cast(auth)));
        return this;
    }

    public <A extends Authentication> CompositeUserAuthenticationAuthenticationResolver withAdditionalAuthoritiesResolverOf(@NonNull Class<A> authClass, @NonNull Function<A, Collection<? extends GrantedAuthority>> resolver) {
        additionalAuthoritiesResolvers.put(authClass, auth -> resolver.apply(authClass.cast(auth)));
        return this;
    }

    public <A extends Authentication> CompositeUserAuthenticationAuthenticationResolver withAuthenticityResolverOf(@NonNull Class<A> authClass, @NonNull Function<A, Authenticity> resolver) {
        authenticityResolvers.put(authClass, auth -> resolver.apply(authClass.cast(auth)));
        return this;
    }

    /**
     * Authentications of the class carry all their authorities themselves (the roles of the user
     * are not added to them).
     */
    public CompositeUserAuthenticationAuthenticationResolver withStandaloneAuthoritiesAuthClass(@NonNull Class<? extends Authentication> authClass) {
        // Checked with anyMatch, so a subclass of a registered class also counts, whatever the
        // order of registration.
        standaloneAuthoritiesAuthClasses.add(authClass);
        return this;
    }

    public AuthableUser resolveAuthenticatedUser(@NonNull Authentication authentication) {
        // Throws when no registered class matches; supports() tells beforehand whether this call
        // can succeed.
        return find(authenticatedUserResolvers, authentication)
                .orElseThrow(() -> unsupported(authentication, "authenticated user"))
                .apply(authentication);
    }

    /**
     * The acting user; without an own registration it is the authenticated user.
     */
    public User resolveActiveUser(@NonNull Authentication authentication) {
        // A resolver of its own for the active user takes precedence, for example when the user
        // acts on behalf of another one.
        Optional<Function<Object, User>> activeUserResolver = find(activeUserResolvers, authentication);
        if (activeUserResolver.isPresent()) {
            return activeUserResolver.get().apply(authentication);
        }
        // This call throws its own "authenticated user" error when the class has no
        // authenticated-user resolver either. The "active user" error below is reached only when
        // the authenticated user is not a User.
        if (resolveAuthenticatedUser(authentication) instanceof User user) {
            return user;
        }
        throw unsupported(authentication, "active user");
    }

    public Collection<? extends GrantedAuthority> resolveAdditionalAuthorities(@NonNull Authentication authentication) {
        // With no resolver registered the result is an empty list, so callers never have to handle
        // null.
        return find(additionalAuthoritiesResolvers, authentication)
                .<Collection<? extends GrantedAuthority>>map(resolver -> resolver.apply(authentication))
                .orElseGet(List::of);
    }

    public Authenticity resolveAuthenticity(@NonNull Authentication authentication) {
        // There is no default trust level; an unregistered class fails here instead of being
        // treated as some Authenticity.
        return find(authenticityResolvers, authentication)
                .orElseThrow(() -> unsupported(authentication, "authenticity"))
                .apply(authentication);
    }

    public boolean hasStandaloneAuthorities(@NonNull Authentication authentication) {
        return standaloneAuthoritiesAuthClasses.stream().anyMatch(authClass -> authClass.isInstance(authentication));
    }

    public boolean supports(@NonNull Authentication authentication) {
        // Looks only at authenticated-user resolvers; a class registered only for authenticity or
        // authorities is not supported.
        return find(authenticatedUserResolvers, authentication).isPresent();
    }

    /**
     * Linear scan in registration order; the first class that the authentication is an instance of
     * wins.
     */
    private static <V> Optional<Function<Object, V>> find(Map<Class<?>, Function<Object, V>> resolvers, Authentication authentication) {
        return resolvers.entrySet().stream()
                .filter(entry -> entry.getKey().isInstance(authentication))
                .map(Map.Entry::getValue)
                .findFirst();
    }

    /**
     * The message names the runtime class, so the log shows which class needs to be registered.
     */
    private static IllegalStateException unsupported(Authentication authentication, String what) {
        return new IllegalStateException("Cannot resolve %s of authentication %s (type %s is not registered)".formatted(what, authentication, authentication.getClass().getName()));
    }
}
