/*
 * Finds the id of the record linked as source to the given record in table kat1_7, considering
 * only rows whose cis_fond is below 30.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbAuthoritySourceDocumentProvider implements AuthoritySourceDocumentProvider {

  @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
  @NonNull private final QueryFactory queryFactory;

  @Override
  public Optional<UUID> getAuthoritySourceDocumentId(Record record) {
    SelectQuery sq = queryFactory.newSelectQuery();
    sq.select("source_record_id");
    sq.from("kat1_7");
    // The record must be non-null because its id is read here.
    sq.where().lt("cis_fond", 30).and().eq("target_record_id", record.getId());
    // All matching ids are fetched and the first is taken. With no ordering, the database decides
    // which of several comes first, and no match gives an empty Optional.
    return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class).stream().findFirst();
  }
}
