/*
 * Lists the users whom a user represents, taken from the relations that the loader returns for
 * him.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RepresentableUserLoaderByUserRelationLoader implements RepresentableUserLoader {

    @NonNull private final UserRelationLoader userRelationLoader;

    /**
     * Sources of the "represented by" relations whose target is the user; an anonymous user
     * represents nobody.
     */
    @Override
    public List<BasicUser> getAllRepresentableUsers(BasicUser user) {
        // Returning early keeps the loader from being queried for a user who is not evided.
        if (!user.isEvided()) {
            return List.of();
        }
        // The target is matched with BasicUser.equals rather than by id. distinct drops duplicates
        // when the same source appears in several rows.
        return userRelationLoader.getAllByUser(user).stream()
                .filter(userRelation -> RelationType.SOURCE_IS_REPRESENTED_BY_TARGET.equals(userRelation.getRelationType()))
                .filter(userRelation -> userRelation.getTarget().equals(user))
                .map(UserRelation::getSource)
                .distinct()
                .toList();
    }
}
