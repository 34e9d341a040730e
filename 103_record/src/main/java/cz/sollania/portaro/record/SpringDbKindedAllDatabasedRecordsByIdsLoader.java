/*
 * Loads records by their integer kinded ids, either from the document table kat1_4 or from the
 * authority table kataut_4, with one shared row mapper for both. Each public method splits the ids
 * into chunks and runs the matching private query per chunk. The two column arrays list the same
 * column names in the same order, with the other table's columns selected as nulls, so
 * recordRowMapper always sees one result layout whichever table was queried.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.logging.ExecutionTimeLogged;
import cz.sollania.portaro.sql.generator.QueryFactory;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.annotation.Transactional;

import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.NULL_AS;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;

@Slf4j
@RequiredArgsConstructor
public class SpringDbKindedAllDatabasedRecordsByIdsLoader implements KindedInternalRecordLoader {

    /**
     * Document layout: the kataut_4 id column is selected as a null named id_aut so the shared
     * mapper finds it absent.
     */
    public static final String[] DOC_ALL_COLUMNS = new String[]{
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
            NULL_AS("id_aut")
    };

    /**
     * Authority layout: every kat1_4 column is replaced by a null with the same name, mirroring
     * DOC_ALL_COLUMNS.
     */
    public static final String[] AUT_ALL_COLUMNS = new String[]{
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
            NULL_AS("id_zaz"),
            NULL_AS("autor"),
            NULL_AS("nakl"),
            NULL_AS("isbn"),
            NULL_AS("rok_od"),
            NULL_AS("rok_do"),

            //aut
            TC("kataut_4", "id_aut")
    };

    /**
     * Receives rows of both layouts and must handle either set of nulls.
     */
    @NonNull
    private final RowMapper<Record> recordRowMapper;

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @Transactional(readOnly = true)
    @ExecutionTimeLogged
    @Override
    public List<Record> getDocumentsByKindedIds(@NonNull List<Integer> kindedIds) {
        // An empty id list returns an immutable empty list without a query.
        if (kindedIds.isEmpty()) return List.of();

        // Chunks hold at most 500 ids, so 1200 ids give three queries of 500, 500 and 200; results
        // are ordered by each record's kinded id.
        return DataUtils.loadInChunksWithSortingById(kindedIds, 500, this::getAllByDocumentKindedIdsFromDb, BasicKindedIdRecordDescriptor::getKindedId);
    }

    @Transactional(readOnly = true)
    @ExecutionTimeLogged
    @Override
    public List<Record> getAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds) {
        if (kindedIds.isEmpty()) return List.of();

        // Same chunking and ordering as for documents, but queried against kataut_4.
        return DataUtils.loadInChunksWithSortingById(kindedIds, 500, this::getAllByAuthorityKindedIdsFromDb, BasicKindedIdRecordDescriptor::getKindedId);
    }

    private List<Record> getAllByDocumentKindedIdsFromDb(@NotEmpty @NonNull List<Integer> documentKindedIds) {
        val sq = queryFactory.newSelectQuery();
        sq.select(DOC_ALL_COLUMNS);

        sq.from("record");
        // This is an inner join, so a requested kinded id with no matching kat1_4 row is simply
        // absent from the result.
        sq.joins().add("kat1_4", COLSEQ(TC("record", "id"), TC("kat1_4", "record_id")));

        // Filters on kat1_4.id_zaz, the kinded id, not on the record UUID.
        sq.where().in(TC("kat1_4", "id_zaz"), documentKindedIds);

        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), recordRowMapper);
    }

    private List<Record> getAllByAuthorityKindedIdsFromDb(@NotEmpty @NonNull List<Integer> authorityKindedIds) {
        val sq = queryFactory.newSelectQuery();
        sq.select(AUT_ALL_COLUMNS);

        sq.from("record");
        // Inner join, so only records that have a kataut_4 row are returned.
        sq.joins().add("kataut_4", COLSEQ(TC("record", "id"), TC("kataut_4", "record_id")));

        // Filters on kataut_4.id_aut, the authority kinded id.
        sq.where().or().in(TC("kataut_4", "id_aut"), authorityKindedIds);

        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), recordRowMapper);
    }
}
