/*
 * Authenticates a JwtAuthenticationRequest in three steps: the token is decoded into claims, a
 * user is resolved from those claims, and authorities plus a temporal token are derived from both.
 * Authorities merge the user's role names with each space-separated scope prefixed by SCOPE_. The
 * temporal token pairs the user with the parsed scopes and the token's expiration instant.
 * Exceptions from decoding or user lookup propagate unchanged to the caller.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.token.BasicTemporalToken;
import cz.sollania.portaro.token.Claims;
import cz.sollania.portaro.token.ClaimsDecoder;
import cz.sollania.portaro.token.Oauth2JwtClaimFields;
import cz.sollania.portaro.token.Scope;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.RoleNamesResolver;
import cz.sollania.portaro.user.User;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

@RequiredArgsConstructor
@Slf4j
public final class JwtAuthenticator implements Authenticator<JwtAuthenticationRequest, JwtSuccessAuthentication> {

    private final static String AUTHORITY_SCOPE_PREFIX = "SCOPE_";

    @NonNull
    private final ClaimsDecoder claimsDecoder;
    @NonNull
    private final Function<Claims, User> jwtUserResolver;
    @NonNull
    private final RoleNamesResolver roleNamesResolver;

    @Override
    public JwtSuccessAuthentication authenticate(JwtAuthenticationRequest authRequest) throws AuthenticationException {

        // Decoding comes first, so no user lookup happens for a token the decoder rejects by
        // throwing.
        Claims claims = this.claimsDecoder.decodeActive(authRequest.getToken());

        User user = this.jwtUserResolver.apply(claims);

        Collection<GrantedAuthority> authorities = getAuthorities(claims, user);
        UserTemporalToken userTemporalToken = getTemporalToken(claims, user);

        return new JwtSuccessAuthentication(
                user,
                authRequest.getDepartment(),
                authorities,
                userTemporalToken
        );

    }

    private UserTemporalToken getTemporalToken(Claims claims, User user) {
        Set<String> scopes = getScopes(claims);
        return new UserTemporalToken(user, new BasicTemporalToken(Scope.parse(scopes), claims.getExpirationDate()));
    }

    private Collection<GrantedAuthority> getAuthorities(Claims claims, User user) {
        Stream<String> roleAuthorities = this.roleNamesResolver.resolveRoles(user).stream();
        // For a scope claim "read write" this adds SCOPE_read and SCOPE_write to the role names;
        // the set merges any duplicates.
        Stream<String> scopeAuthorities = getScopes(claims).stream().map(scope -> AUTHORITY_SCOPE_PREFIX + scope);
        return Stream
                .concat(roleAuthorities, scopeAuthorities)
                .map(SimpleGrantedAuthority::new)
                .collect(Collectors.toUnmodifiableSet());
    }

    private Set<String> getScopes(Claims claims) {
        // A missing scope claim yields an empty set; splitting on single spaces means "a  b" also
        // yields an empty scope string.
        Optional<String> scopeString = claims.findClaim(Oauth2JwtClaimFields.SCOPE);
        return scopeString.stream()
                .flatMap(s -> Arrays.stream(s.split(" ")))
                .collect(Collectors.toUnmodifiableSet());
    }

}
