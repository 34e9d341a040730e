/*
 * Loads rich records, each either a document or an authority, by record UUID or by integer kinded
 * id. The public methods split the ids into chunks through DataUtils.loadInChunksWithSortingById
 * and pass each chunk to getAllByIdsFromDb, which builds a SQL select over record joined with
 * kat1_4, over record joined with kataut_4, or a union of both. The class is also the RowMapper
 * for that query. mapRow looks at which kinded id column is filled in and hands the same row to
 * the document mapper or to the authority mapper.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.logging.ExecutionTimeLogged;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.NULL_AS;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.util.ListUtil.isNullOrEmpty;

@RequiredArgsConstructor
public class SpringDbAllDatabasedRichRecordsByIdsLoader implements InternalRecordLoader, RowMapper<RichRecord> {

    /**
     * Column order and aliases match AUT_ALL_COLUMNS, and the authority-only id_aut is selected as
     * null, so both subqueries give the same row shape. A document row can then be told apart by a
     * non-null id_zaz.
     */
    public static final String[] DOC_ALL_COLUMNS = new String[] {
            TC("record", "id"), TC("record", "fk_fond"), TC("record", "record_status_id"), TC("record", "creation_event_id"), TC("record", "activation_event_id"), TC("record", "deletion_event_id"),
            AS(TC("kat1_4", "nazev"), "kinded_name"), AS(TC("kat1_4", "datcas"), "kinded_datcas"), AS(TC("kat1_4", "fk_fulltext_skupiny"), "kinded_directory_id"), AS(TC("kat1_4", "fk_fulltext_image"), "kinded_file_id"), TC("kat1_4", "id_zaz"),
            TC("kat1_4", "autor"), TC("kat1_4", "nakl"), TC("kat1_4", "isbn"), TC("kat1_4", "rok_od"), TC("kat1_4", "rok_do"),
            NULL_AS("id_aut"),
    };

    /**
     * Mirror of DOC_ALL_COLUMNS: the document-only columns are selected as null and only id_aut
     * carries a value.
     */
    public static final String[] AUT_ALL_COLUMNS = new String[] {
            TC("record", "id"), TC("record", "fk_fond"), TC("record", "record_status_id"), TC("record", "creation_event_id"), TC("record", "activation_event_id"), TC("record", "deletion_event_id"),
            AS(TC("kataut_4", "nazev"), "kinded_name"), AS(TC("kataut_4", "datcas"), "kinded_datcas"), AS(TC("kataut_4", "fk_fulltext_skupiny"), "kinded_directory_id"), AS(TC("kataut_4", "fk_fulltext_image"), "kinded_file_id"), NULL_AS("id_zaz"),
            NULL_AS("autor"), NULL_AS("nakl"), NULL_AS("isbn"), NULL_AS("rok_od"), NULL_AS("rok_do"),
            TC("kataut_4", "id_aut"),
    };

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final RowMapper<RichDocument> richDocumentRowMapper;
    @NonNull
    private final RowMapper<RichAuthority> richAuthorityRowMapper;

    @Override
    @ExecutionTimeLogged
    public List<RichRecord> getAllByIds(@NonNull List<UUID> ids) {
        // A null or empty input returns an empty list without touching the database.
        if (isNullOrEmpty(ids)) {
            return List.of();
        }

        // Only the UUID chunk is passed, so getAllByIdsFromDb builds both the document and the
        // authority subquery and unions them. Ids go in chunks of 150.
        return DataUtils.loadInChunksWithSortingById(
                ids,
                150,
                chunk -> getAllByIdsFromDb(chunk, null, null),
                RichRecord::getId);
    }

    @Override
    @ExecutionTimeLogged
    public List<RichDocument> getDocumentsByKindedIds(@NonNull List<Integer> kindedIds) {
        if (isNullOrEmpty(kindedIds)) {
            return List.of();
        }

        // Only the document kinded ids are passed, so only the kat1_4 subquery runs and every row
        // carries a non-null id_zaz. That makes mapRow return the document mapper's output, which
        // is what the cast relies on.
        return DataUtils.loadInChunksWithSortingById(
                        kindedIds,
                        500,
                        chunk -> getAllByIdsFromDb(null, chunk, null),
                        RichRecord::getKindedId)
                .stream()
                .map(it -> (RichDocument) it)
                .toList();
    }

    @Override
    @ExecutionTimeLogged
    public List<RichAuthority> getAuthoritiesByKindedIds(@NonNull List<Integer> kindedIds) {
        if (isNullOrEmpty(kindedIds)) {
            return List.of();
        }

        // Same as the document case, except that only the kataut_4 subquery runs and every row has
        // id_aut set, so the cast to RichAuthority holds.
        return DataUtils.loadInChunksWithSortingById(
                        kindedIds,
                        500,
                        chunk -> getAllByIdsFromDb(null, null, chunk),
                        RichRecord::getKindedId)
                .stream()
                .map(it -> (RichAuthority) it)
                .toList();
    }

    /**
     * Which argument is non-null picks the subqueries: ids builds both, kindedDocumentIds builds
     * the document query only, and kindedAuthorityIds builds the authority query only. Conditions
     * from several non-null lists are ANDed. A non-null but empty list returns an empty result
     * instead of issuing an IN with no values.
     */
    private List<RichRecord> getAllByIdsFromDb(@Nullable List<UUID> ids, @Nullable List<Integer> kindedDocumentIds, @Nullable List<Integer> kindedAuthorityIds) {
        // Query for documents

        SelectQuery sqDoc = null;

        if (ids != null || kindedDocumentIds != null) {

            sqDoc = queryFactory.newSelectQuery();
            sqDoc.select(DOC_ALL_COLUMNS);
            sqDoc.from("record");
            // Links each record to its kat1_4 row through record_id, so the selected kat1_4
            // columns belong to that record.
            sqDoc.joins().add("kat1_4", COLSEQ(TC("record", "id"), TC("kat1_4", "record_id")));
            if (ids != null) {
                if (ids.isEmpty()) {
                    return List.of();
                } else {
                    sqDoc.where().and().in(TC("record", "id"), ids);
                }
            }
            if (kindedDocumentIds != null) {
                if (kindedDocumentIds.isEmpty()) {
                    return List.of();
                } else {
                    sqDoc.where().and().in(TC("kat1_4", "id_zaz"), kindedDocumentIds);
                }
            }

        }

        // Query for authorities

        SelectQuery sqAut = null;

        if (ids != null || kindedAuthorityIds != null) {

            sqAut = queryFactory.newSelectQuery();
            sqAut.select(AUT_ALL_COLUMNS);
            sqAut.from("record");
            // Same link as the document subquery, but to kataut_4.
            sqAut.joins().add("kataut_4", COLSEQ(TC("record", "id"), TC("kataut_4", "record_id")));
            if (ids != null) {
                if (ids.isEmpty()) {
                    return List.of();
                } else {
                    sqAut.where().and().in(TC("record", "id"), ids);
                }
            }
            if (kindedAuthorityIds != null) {
                if (kindedAuthorityIds.isEmpty()) {
                    return List.of();
                } else {
                    sqAut.where().and().in(TC("kataut_4", "id_aut"), kindedAuthorityIds);
                }
            }

        }

        // Query building

        SelectQuery sq;

        // Example: a call from getAllByIds sets both sqDoc and sqAut, so they are wrapped as a
        // union aliased "combined". A call from getDocumentsByKindedIds leaves sqAut null and runs
        // sqDoc alone.
        if (sqDoc != null && sqAut != null) {
            sq = queryFactory.newSelectQuery();
            sq.fromUnion(sqDoc, sqAut, "combined");

        } else if (sqDoc != null) {
            sq = sqDoc;

        } else if (sqAut != null) {
            sq = sqAut;

        } else {
            // Reached only when all three arguments are null. The public methods always pass one
            // non-null chunk.
            throw new IllegalStateException("No document nor authority subquery for record union query");
        }

        // Query execution

        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    /**
     * Exactly one of id_zaz and id_aut must be non-null: a row with both or neither throws
     * IllegalStateException. The chosen delegate reads the same ResultSet row, so it sees the
     * shared record columns and the kinded_ aliases.
     */
    @Override
    public RichRecord mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        var recordId = DbUtils.uuidNotNull(rs, "id");

        // getInteger is compared with null below, so a SQL NULL in these columns comes back as
        // null rather than 0.
        var documentKindedId = DbUtils.getInteger(rs, "id_zaz");
        var authorityKindedId = DbUtils.getInteger(rs, "id_aut");

        if (documentKindedId != null && authorityKindedId != null) {
            throw new IllegalStateException("Record %s has row in both kat1_4 and kataut4".formatted(recordId));
        }
        if (documentKindedId == null && authorityKindedId == null) {
            throw new IllegalStateException("Record %s has no row in kat1_4 nor kataut4".formatted(recordId));
        }

        if (documentKindedId != null) {

            return richDocumentRowMapper.mapRow(rs, rowNum);

        } else {

            return richAuthorityRowMapper.mapRow(rs, rowNum);

        }
    }

}
