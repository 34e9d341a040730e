/*
 * Finds the record UUIDs of all kataut_4 rows whose fk_fulltext_skupiny is in a given set of
 * directory ids, using one generated SELECT with an IN condition.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class SpringDbAllAuthorityIdsByDirectoryLoader implements AllIdsByDirectoryProvider {

    @NonNull
    NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    QueryFactory queryFactory;

    @Override
    @NonNull
    public List<UUID> getAllByDirectories(@NonNull Collection<Integer> directoryIds) {
        // Returns early for an empty collection, so no query with an empty IN list is ever built.
        if (directoryIds.isEmpty()) {
            return List.of();
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("record_id");
        sq.from("kataut_4");
        // The collection is copied into an ArrayList before binding. For directories [3, 7], the
        // result holds the record_id of every row in either directory.
        sq.where().in("fk_fulltext_skupiny", new ArrayList<>(directoryIds));
        return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class);
    }

}
