/*
 * Loads every uziv_vazby row in which the user is the source or the target, and turns each row
 * into a UserRelation. Both ends are loaded by id, and the role column is mapped through
 * RelationType.byId. A user that is not evided gets an empty list, and no query runs.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads rows of uziv_vazby in which the user is the source (fk_uziv) or the target (fk_uziv_cil).
 */
@RequiredArgsConstructor
public class SpringDbUserRelationLoader implements UserRelationLoader {

    public static final String TABLE = "uziv_vazby";
    public static final String FK_UZIV = "fk_uziv";
    public static final String FK_UZIV_CIL = "fk_uziv_cil";
    public static final String UZIV_ROLE = "uziv_role";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public List<UserRelation> getAllByUser(BasicUser user) {
        if (!user.isEvided()) {
            return List.of();
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(FK_UZIV, FK_UZIV_CIL, UZIV_ROLE);
        sq.from(TABLE);
        // The OR matches both directions, so relations from the user and relations to him come
        // back together.
        sq.where().brackets().eq(FK_UZIV, user.getId()).or().eq(FK_UZIV_CIL, user.getId());
        // An unknown uziv_role value makes RelationType.byId throw, which fails the whole load.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> new UserRelation(
                basicUserLoader.getById(rs.getInt(FK_UZIV)),
                basicUserLoader.getById(rs.getInt(FK_UZIV_CIL)),
                RelationType.byId(rs.getInt(UZIV_ROLE))));
    }
}
