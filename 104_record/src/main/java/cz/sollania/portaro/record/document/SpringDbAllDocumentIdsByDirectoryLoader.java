/*
 * Lists record UUIDs from table kat1_4 whose fk_fulltext_skupiny matches one of the given
 * directory ids, leaving out configured forbidden record ids and statuses. The SQL is assembled
 * with the QueryFactory builder and run with named parameters.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.util.ListUtil.hasLength;

@RequiredArgsConstructor
public class SpringDbAllDocumentIdsByDirectoryLoader implements AllIdsByDirectoryProvider {

  @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
  @NonNull private final QueryFactory queryFactory;
  @NonNull private final List<UUID> forbiddenRecordIds;
  @NonNull private final List<Integer> forbiddenRecordStatuses;

  @Override
  public List<UUID> getAllByDirectories(@NonNull List<Integer> directoryIds) {
    // An empty directory list returns an empty immutable list without building or running a query.
    if (directoryIds.isEmpty()) {
      return List.of();
    }
    SelectQuery sq = queryFactory.newSelectQuery();
    sq.select("record_id");
    sq.from("kat1_4");
    sq.where().in("fk_fulltext_skupiny", new ArrayList<>(directoryIds));
    // Each exclusion is added only when its list has entries. For example, directories [3, 5] with
    // forbidden statuses [1] and no forbidden ids give the directory IN filter plus status4 NOT IN
    // (1) only.
    if (hasLength(forbiddenRecordIds)) {
      sq.where().and().notIn(TC("kat1_4", "record_id"), forbiddenRecordIds);
    }
    if (hasLength(forbiddenRecordStatuses)) {
      sq.where().and().notIn(TC("kat1_4", "status4"), forbiddenRecordStatuses);
    }
    return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class);
  }
}
