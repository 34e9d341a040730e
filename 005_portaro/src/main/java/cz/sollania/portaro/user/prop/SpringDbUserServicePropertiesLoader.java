/*
 * Fetches the service properties of many users with a single SELECT over uziv_service_prop,
 * filtered by an IN list of user ids, and groups the rows by user id. The returned map has keys
 * only for users that have at least one row, so callers must treat a missing key as an empty list.
 * An empty id list returns an immutable empty map and runs no query.
 */
package cz.sollania.portaro.user.prop;

import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads the service properties (rows of uziv_service_prop) of many users in one query.
 */
@RequiredArgsConstructor
public class SpringDbUserServicePropertiesLoader {

    public static final String TABLE = "uziv_service_prop";
    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String SERVICE = "service";
    public static final String PROP_NAME = "prop_name";
    public static final String PROP_VALUE = "prop_value";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    public Map<Integer, List<UserServiceProperty>> getAllByUserIds(@NonNull List<Integer> userIds) {
        // Skipping the query here means no IN condition is ever built from an empty value list.
        if (userIds.isEmpty()) {
            return Map.of();
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(ID, USER_ID, SERVICE, PROP_NAME, PROP_VALUE);
        sq.from(TABLE);
        sq.where().in(USER_ID, userIds);
        // A ResultSetExtractor walks all rows itself, so the grouped map is built in one pass.
        // There is no ORDER BY, so the order of properties within a user's list is whatever order
        // the database returns the rows in.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), rs -> {
            Map<Integer, List<UserServiceProperty>> result = new HashMap<>();
            while (rs.next()) {
                // The user id is read once and used both inside the property and as the map key.
                Integer userId = DbUtils.getIntegerNotNull(rs, USER_ID);
                UserServiceProperty property = new UserServiceProperty(
                        rs.getObject(ID, UUID.class),
                        userId,
                        DbUtils.getStringNotNull(rs, SERVICE),
                        DbUtils.getStringNotNull(rs, PROP_NAME),
                        DbUtils.getStringNotNull(rs, PROP_VALUE));
                // computeIfAbsent creates a user's list on that user's first row. For example,
                // rows for users 5, 7 and 5 give {5: [two properties], 7: [one property]}.
                result.computeIfAbsent(userId, key -> new ArrayList<>()).add(property);
            }
            return result;
        });
    }
}
