package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.user.BasicUser;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The user of the token is its subject ("sub" claim, the user id).
 */
@RequiredArgsConstructor
public class UserTemporalTokenClaimExtender<CTX> implements TemporalTokenClaimExtender<UserTemporalToken, CTX> {

    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public Set<Claim<?>> extendClaimsFromToken(UserTemporalToken token, CTX ctx) {
        return Set.of(new Claim<>(JwtClaimFields.SUBJECT, String.valueOf(token.user().getId())));
    }

    @Override
    public UserTemporalToken extendTokenFromClaims(BasicTemporalToken basicTemporalToken, Claims claims) {
        String subject = claims.getClaim(JwtClaimFields.SUBJECT);
        int userId;
        try {
            userId = Integer.parseInt(subject);
        } catch (NumberFormatException e) {
            throw new InvalidTokenException("Token subject '%s' is not a user id".formatted(subject));
        }
        return new UserTemporalToken(basicUserLoader.getById(userId), basicTemporalToken);
    }
}
