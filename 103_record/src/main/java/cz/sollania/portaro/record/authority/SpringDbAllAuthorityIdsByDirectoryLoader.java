/*
 * Returns the record_id of every kataut_4 row whose fk_fulltext_skupiny is one of the given
 * directory ids, using a single SELECT with an IN condition. For example, directories [3, 7] yield
 * the record ids of rows with fk_fulltext_skupiny 3 or 7.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor
public class SpringDbAllAuthorityIdsByDirectoryLoader implements AllIdsByDirectoryProvider {

  @NonNull
  private final NamedParameterJdbcOperations jdbcTemplate;
  @NonNull
  private final QueryFactory queryFactory;

  @Override
  public List<UUID> getAllByDirectories(@NonNull List<Integer> directoryIds) {
    // An empty list returns at once, so no IN condition with zero values is built and the database
    // is not queried.
    if (directoryIds.isEmpty()) {
      return List.of();
    }

    SelectQuery sq = queryFactory.newSelectQuery();
    sq.select("record_id");
    sq.from("kataut_4");
    sq.where().in("fk_fulltext_skupiny", new ArrayList<>(directoryIds));
    return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class);
  }
}
