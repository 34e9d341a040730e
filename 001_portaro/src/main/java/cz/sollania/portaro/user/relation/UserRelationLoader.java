package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.user.BasicUser;

import java.util.List;

public interface UserRelationLoader {

    /**
     * All relations in which the user is the source or the target.
     */
    List<UserRelation> getAllByUser(BasicUser user);
}
