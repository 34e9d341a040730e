/*
 * Turns temporal tokens into signed JWT strings and back, looking up the signing algorithm and
 * issuer for the given context on every call. save writes the issuer, the expiration, an optional
 * space-joined scope claim and the claims the extender derives from the token, then signs. load
 * verifies the signature and issuer with that same context's algorithm and issuer, rebuilds a
 * basic token from scope and expiration, and lets the extender build the concrete token from the
 * claims. A token must be loaded with the context it was saved with, or verification fails.
 */
package cz.sollania.portaro.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

import cz.sollania.portaro.commons.contextual.ContextualProvider;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Tokens as signed JWTs (java-jwt of Auth0): the issuer and the signing key are taken per context,
 * the scopes go to the "scope" claim (a token without scopes has none), the expiration to "exp",
 * and the claim extender adds and reads the claims of the concrete token type.
 */
@RequiredArgsConstructor
public class Auth0JwtTemporalTokenRepository<TOKEN extends TemporalToken, CTX> implements TemporalTokenRepository<TOKEN, CTX> {

    public static final ClaimField<String> SCOPE = ClaimField.ofString("scope");

    @NonNull private final ContextualProvider<CTX, Algorithm> algorithmProvider;
    @NonNull private final ContextualProvider<CTX, String> issuerProvider;
    @NonNull private final TemporalTokenClaimExtender<TOKEN, CTX> claimExtender;

    /**
     * Tokens signed by HMAC SHA-256 with the context's secret key.
     */
    public static <TOKEN extends TemporalToken, CTX> Auth0JwtTemporalTokenRepository<TOKEN, CTX> ofSymmetricHmac256Key(
            @NonNull ContextualProvider<CTX, String> secretKeyProvider,
            @NonNull ContextualProvider<CTX, String> issuerProvider,
            @NonNull TemporalTokenClaimExtender<TOKEN, CTX> claimExtender) {
        // The key is read and an HMAC algorithm built on each provider call, so save and load
        // always use the context's current key.
        return new Auth0JwtTemporalTokenRepository<>(ctx -> Algorithm.HMAC256(secretKeyProvider.getOn(ctx)), issuerProvider, claimExtender);
    }

    @Override
    public String save(TOKEN token, CTX context) {
        JWTCreator.Builder builder = JWT.create()
                .withIssuer(issuerProvider.getOn(context))
                .withExpiresAt(token.expirationDate());
        // Empty scopes leave the claim out rather than writing an empty string; load then finds no
        // claim and passes null to Scope.parse.
        if (!token.scopes().isEmpty()) {
            builder.withClaim(SCOPE.name(), String.join(" ", token.scopes()));
        }
        // Each extender claim goes through addClaim, which picks the builder overload by the
        // value's runtime type.
        for (Claim<?> claim : claimExtender.extendClaimsFromToken(token, context)) {
            addClaim(builder, claim.field().name(), claim.value());
        }
        // Signing comes last, once every claim is set; the context's algorithm supplies the key.
        return builder.sign(algorithmProvider.getOn(context));
    }

    @Override
    public TOKEN load(String tokenValue, CTX context) throws TokenExpiredException, InvalidTokenException {
        DecodedJWT jwt;
        try {
            // Checks the signature with the context's algorithm and the iss claim against the
            // context's issuer; java-jwt also rejects a token whose exp has passed.
            jwt = JWT.require(algorithmProvider.getOn(context))
                    .withIssuer(issuerProvider.getOn(context))
                    .build()
                    .verify(tokenValue);
        } catch (com.auth0.jwt.exceptions.TokenExpiredException e) {
            // The library's expiry exception is caught before its supertype
            // JWTVerificationException; in the reverse order this catch would not compile. The
            // expiry instant is kept for the caller.
            throw new TokenExpiredException(e.getExpiredOn(), tokenValue, e);
        } catch (JWTVerificationException e) {
            // Any other verification failure, such as a bad signature, a wrong issuer or a
            // malformed string, becomes InvalidTokenException.
            throw new InvalidTokenException(e);
        }
        Claims claims = new DecodedJwtClaims(jwt);
        // A missing or null scope claim hands null to Scope.parse; a token without exp fails here
        // in getExpirationDate with InvalidTokenException.
        BasicTemporalToken basicToken = new BasicTemporalToken(Scope.parse(claims.findClaim(SCOPE).orElse(null)), claims.getExpirationDate());
        return claimExtender.extendTokenFromClaims(basicToken, claims);
    }

    private static void addClaim(JWTCreator.Builder builder, String name, Object value) {
        // The null case must be listed explicitly, since a pattern switch without it throws
        // NullPointerException on null. Types without their own case fall to default and are
        // stored as text; for example, a Short 5 becomes the string "5".
        switch (value) {
            case null -> builder.withNullClaim(name);
            case String s -> builder.withClaim(name, s);
            case Boolean b -> builder.withClaim(name, b);
            case Integer i -> builder.withClaim(name, i);
            case Long l -> builder.withClaim(name, l);
            case Double d -> builder.withClaim(name, d);
            case Instant instant -> builder.withClaim(name, instant);
            case Date date -> builder.withClaim(name, date);
            case List<?> list -> builder.withClaim(name, list);
            // The cast only adapts the map to the builder's Map overload; its keys are not
            // converted.
            case Map<?, ?> map -> builder.withClaim(name, castMap(map));
            default -> builder.withClaim(name, value.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> castMap(Map<?, ?> map) {
        return (Map<String, ?>) map;
    }

    /**
     * Claims view over a JWT that load has already verified, handed to the extender.
     */
    @RequiredArgsConstructor
    private static class DecodedJwtClaims implements Claims {

        @NonNull private final DecodedJWT jwt;

        @Override
        public @NonNull Instant getExpirationDate() {
            // A token without exp is rejected here, as Auth0TokenExpirationResolver also does.
            Instant expiresAt = jwt.getExpiresAtAsInstant();
            if (expiresAt == null) {
                throw new InvalidTokenException("JWT does not contain 'exp' field");
            }
            return expiresAt;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<E> findClaim(@NonNull ClaimField<E> field) {
            com.auth0.jwt.interfaces.Claim claim = jwt.getClaim(field.name());
            // Missing and JSON-null claims both give an empty Optional, so callers cannot tell
            // them apart.
            if (claim.isMissing() || claim.isNull()) {
                return Optional.empty();
            }
            Function<com.auth0.jwt.interfaces.Claim, Object> reader;
            // Readers are chosen by exact class identity, so a field typed Integer, or any type
            // not listed, goes to the generic as() branch.
            if (field.type() == String.class) {
                reader = com.auth0.jwt.interfaces.Claim::asString;
            } else if (field.type() == Long.class) {
                reader = com.auth0.jwt.interfaces.Claim::asLong;
            } else if (field.type() == Boolean.class) {
                reader = com.auth0.jwt.interfaces.Claim::asBoolean;
            } else if (field.type() == Instant.class) {
                reader = com.auth0.jwt.interfaces.Claim::asInstant;
            } else if (field.type() == List.class && field.arrayItemType() != null) {
                reader = c -> c.asList(field.arrayItemType());
            } else {
                reader = c -> c.as(field.type());
            }
            // The cast to E is unchecked; a reader that returns null gives an empty Optional
            // rather than an Optional holding null.
            return Optional.ofNullable((E) reader.apply(claim));
        }
    }
}
