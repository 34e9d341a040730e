/*
 * Maps decoded JWT claims to a local User. A numeric user-id claim, when present, loads the user
 * directly by id. Otherwise the string value of the configured identifying claim is searched for
 * under the configured user property, and exactly one match is required. No match, several
 * matches, and a token lacking both claims each end in a distinct exception rather than a null
 * result.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import cz.sollania.portaro.auth.MoreThanOneUserWithGivenIdentifierException;
import cz.sollania.portaro.auth.external.ExternallyAuthenticatedUserIsNotInLocalException;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.token.ClaimField;
import cz.sollania.portaro.token.Claims;
import cz.sollania.portaro.token.Oauth2JwtClaimFields;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Resolves user by user id claim, otherwise by searching users by the value of the identifying claim.
 */
@Slf4j
@RequiredArgsConstructor
public class AttributeValueSearchingJwtUserResolver implements Function<Claims, User> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final ByIdLoadable<User,Integer> userLoader;
    @NonNull
    private final ClaimField<String> identifyingOauth2ClaimField;
    @NonNull
    private final Property<List<String>> identifyingProperty;

    @Override
    public User apply(@NonNull Claims claims) {
        Optional<Long> oid = claims.findClaim(Oauth2JwtClaimFields.USER_ID);
        // The user-id claim takes precedence, so the identifying claim is ignored whenever both
        // are present.
        if(oid.isPresent()){
            // The long claim is narrowed with intValue, so a value beyond int range wraps instead
            // of failing.
            return userLoader.getById(oid.get().intValue());
        }
        Optional<String> id = claims.findClaim(identifyingOauth2ClaimField);
        if(id.isPresent()){
            try {
                // Searches with only the identifying property set, to a one-element list holding
                // the claim value; an empty result becomes the not-in-local exception.
                return userSearchLoader.getMaxOne(StaticParamsModifier.of(identifyingProperty, List.of(id.get())))
                        .orElseThrow(() -> new ExternallyAuthenticatedUserIsNotInLocalException(id.get(), false));
            } catch (MoreThanOneItemFoundException e) {
                throw new MoreThanOneUserWithGivenIdentifierException(id.get(), e);
            }
        }
        throw new IllegalStateException("No claim %s in JWT".formatted(identifyingOauth2ClaimField.name()));
    }

}
