/*
 * Loads full records by UUID in one query per chunk that left-joins the record table with both
 * kat1_4 and kataut_4, then hands each row to one of two injected row mappers. getAllByIds splits
 * the ids and calls getAllByIdsFromDb per chunk; getAllByIdsFromDb passes this object as the
 * RowMapper, so every row passes through mapRow. mapRow chooses documentRowMapper when the kat1_4
 * id_zaz column is set and authorityRowMapper otherwise.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.logging.ExecutionTimeLogged;
import cz.sollania.portaro.sql.generator.QueryFactory;

import jakarta.validation.constraints.NotEmpty;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.annotation.Transactional;

import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.database.DbUtils.getInteger;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;

@Slf4j
@RequiredArgsConstructor
public class SpringDbAllDatabasedRichRecordsByIdsLoader implements InternalRecordLoader, RowMapper<Record> {

    /**
     * The delegate row mappers receive the same ResultSet as mapRow, so they can only read columns
     * listed here; mapRow itself reads id, id_zaz and id_aut by their bare column names.
     */
    public static final String[] ALL_COLUMNS = new String[]{
            TC("record", "id"),
            TC("record", "master_record_id"),
            TC("record", "fk_fond"),
            TC("record", "record_status_id"),
            TC("record", "creation_event_id"),
            TC("record", "activation_event_id"),
            TC("record", "deletion_event_id"),
            TC("record", "directory_id"),
            TC("record", "primary_file_id"),

            TC("record", "name"),
            TC("record", "version"),

            //doc
            TC("kat1_4", "id_zaz"),
            TC("kat1_4", "autor"),
            TC("kat1_4", "nakl"),
            TC("kat1_4", "isbn"),
            TC("kat1_4", "rok_od"),
            TC("kat1_4", "rok_do"),

            //aut
            TC("kataut_4", "id_aut")
    };

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final RowMapper<Record> documentRowMapper;

    @NonNull
    private final RowMapper<Record> authorityRowMapper;

    /**
     * Delegates to the interface default method; the annotation makes that work run in a read-only
     * transaction.
     */
    @Transactional(readOnly = true)
    @Override
    public Record getById(@NonNull UUID id) throws ItemNotFoundException {
        return InternalRecordLoader.super.getById(id);
    }

    @Transactional(readOnly = true)
    @ExecutionTimeLogged
    @Override
    public List<Record> getAllByIds(@NonNull List<UUID> ids) {
        // An empty id list returns an immutable empty list without touching the database.
        if (ids.isEmpty()) return List.of();

        // Ids are loaded in chunks of at most 150, so 400 ids give queries of 150, 150 and 100,
        // and the combined results are ordered using each record's getId.
        return DataUtils.loadInChunksWithSortingById(ids, 150, this::getAllByIdsFromDb, BasicIdentified::getId);
    }

    private List<Record> getAllByIdsFromDb(@NotEmpty @NonNull List<UUID> ids) {
        val sq = queryFactory.newSelectQuery();
        sq.select(ALL_COLUMNS);

        sq.from("record");
        // Left joins keep a record row even when it has no kat1_4 or kataut_4 row; such a row has
        // null id_zaz and id_aut and reaches the warning branch in mapRow.
        sq.joins().addLeft("kat1_4", COLSEQ(TC("record", "id"), TC("kat1_4", "record_id")));
        sq.joins().addLeft("kataut_4", COLSEQ(TC("record", "id"), TC("kataut_4", "record_id")));

        sq.where().or().in(TC("record", "id"), ids);

        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public Record mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        // The record id is read only for the exception and log messages below.
        val recordId = uuidNotNull(rs, "id");

        // sanity check - to make sure we handle situation where the SQL query returns row both from docs and auth table
        val documentKindedId = getInteger(rs, "id_zaz");
        val authorityKindedId = getInteger(rs, "id_aut");
        // A row matched in both tables aborts the whole query with IllegalStateException rather
        // than picking one mapper.
        if(documentKindedId != null && authorityKindedId != null){
            throw new IllegalStateException("Record %s has row in both kat1_4 and kataut4".formatted(recordId));
        }
        // Only a warning is logged here; because id_zaz is null, the row still falls through to
        // authorityRowMapper.
        if(documentKindedId == null && authorityKindedId == null){
            log.warn("Record {} has no row in kat1_4 nor kataut4", recordId);
        }

        if(documentKindedId != null) {
            return documentRowMapper.mapRow(rs, rowNum);
        } else {
            return authorityRowMapper.mapRow(rs, rowNum);
        }
    }
}
