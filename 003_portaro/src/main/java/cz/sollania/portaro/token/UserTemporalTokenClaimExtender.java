/*
 * Maps a user token to JWT claims by storing only the user id, and when reading claims back loads
 * the user again by that id.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.user.BasicUser;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The user of the token is its "user_id" claim (the user id), the claim the bearer token filter reads.
 */
@RequiredArgsConstructor
public class UserTemporalTokenClaimExtender<CTX> implements TemporalTokenClaimExtender<UserTemporalToken, CTX> {

    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public Set<Claim<?>> extendClaimsFromToken(UserTemporalToken token, CTX ctx) {
        // The Integer id is widened to long, matching the Long type the same claim field is read
        // back with.
        return Set.of(new Claim<>(Oauth2JwtClaimFields.USER_ID, token.user().getId().longValue()));
    }

    @Override
    public UserTemporalToken extendTokenFromClaims(BasicTemporalToken basicTemporalToken, Claims claims) {
        // A token without the user id claim is rejected as invalid.
        Long userId = claims.findClaim(Oauth2JwtClaimFields.USER_ID)
                .orElseThrow(() -> new InvalidTokenException("Token holds no user id"));
        // intValue narrows back to the Integer id type; ids written by extendClaimsFromToken came
        // from an Integer, so they fit.
        return new UserTemporalToken(basicUserLoader.getById(userId.intValue()), basicTemporalToken);
    }
}
