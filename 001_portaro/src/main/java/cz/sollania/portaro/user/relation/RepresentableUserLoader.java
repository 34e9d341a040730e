package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.user.BasicUser;

import java.util.List;

public interface RepresentableUserLoader {

    /**
     * Users that the given user may act for (switch to), i.e. those represented by him.
     */
    List<BasicUser> getAllRepresentableUsers(BasicUser user);
}
