/*
 * Reads the stored revisions of one record from the zaznam_historie table through Spring JDBC and
 * maps each row into a RecordRevisionEntity. The class is both the query builder and its own
 * RowMapper: getAllByRecord passes this to jdbcTemplate.query, and each row comes back through
 * mapRow.
 */
package cz.sollania.portaro.record.revision;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.database.DbUtils.getStringNotNull;
import static cz.sollania.portaro.database.DbUtils.instantNotNull;
import static java.nio.charset.StandardCharsets.UTF_8;

@Slf4j
@RequiredArgsConstructor
public class SpringDbRecordRevisionEntityLoader implements RecordRevisionEntityLoader, RowMapper<RecordRevisionEntity> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;


    @Override
    public List<RecordRevisionEntity> getAllByRecord(@NonNull Record record) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("zaznam_historie");
        // Matches two cis_zaz forms of the same record, a plain prefix and an M-prefixed one, each
        // followed by the kinded id. For a document with kinded id 42 that is D42 or MD42; for any
        // other type it is A42 or MA42.
        sq.where().eq(TC("zaznam_historie", "cis_zaz"), getCisZaz(record))
                .or().eq(TC("zaznam_historie", "cis_zaz"), getSpecialCisZaz(record));
        // Oldest revision first, by datcas ascending.
        sq.orderBy().addAsc(TC("zaznam_historie", "datcas"));
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    private static String getCisZaz(Record record) {
        return (record.getType().equals("document") ? "D" : "A") + record.getKindedId();
    }

    private static String getSpecialCisZaz(Record record) {
        return (record.getType().equals("document") ? "MD" : "MA") + record.getKindedId();
    }

    @SneakyThrows
    @Override
    public RecordRevisionEntity mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        // The obsah column is read as raw bytes and decoded as UTF-8 text, while cis_zaz and
        // datcas go through the not-null helpers.
        return new RecordRevisionEntity(
                getStringNotNull(rs, "cis_zaz"),
                instantNotNull(rs, "datcas"),
                new String(rs.getBytes("obsah"), UTF_8)
        );
    }

}
