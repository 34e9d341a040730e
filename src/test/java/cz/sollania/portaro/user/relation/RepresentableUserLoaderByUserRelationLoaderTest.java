/*
 * Checks that RepresentableUserLoaderByUserRelationLoader lists only the users a given user
 * represents, not the groups that user merely belongs to. The relation loader ignores its argument
 * and returns the same three relations every time, so the loader must filter them both by the
 * asked user and by relation kind.
 */
package cz.sollania.portaro.user.relation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.BasicUserImpl;

import java.util.List;

import org.junit.jupiter.api.Test;

class RepresentableUserLoaderByUserRelationLoaderTest {

    private final BasicUser family = new BasicUserImpl(10, "Family");
    private final BasicUser leader = new BasicUserImpl(11, "Leader");
    private final BasicUser member = new BasicUserImpl(12, "Member");

    private final UserRelationLoader relations = user -> List.of(
            UserRelation.createRepresenterOf(leader, family),
            UserRelation.createMemberOf(leader, family),
            UserRelation.createMemberOf(member, family));

    private final RepresentableUserLoader loader = new RepresentableUserLoaderByUserRelationLoader(relations);

    @Test
    void representativeMayActForTheGroupOnly() {
        assertEquals(List.of(family), loader.getAllRepresentableUsers(leader));
        assertEquals(List.of(), loader.getAllRepresentableUsers(member));
        // A user with id 0 and a null name takes part in no relation and gets an empty list.
        assertEquals(List.of(), loader.getAllRepresentableUsers(new BasicUserImpl(0, null)));
    }
}
