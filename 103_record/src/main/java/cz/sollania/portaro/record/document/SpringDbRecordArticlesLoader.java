/*
 * Finds records that link to the same target records as the given record, using the link table
 * kat1_7 joined to itself on target_record_id. Links from the fields listed in
 * partsContainingFieldNumbers are excluded, as are forbidden ids and statuses. The query returns
 * one page of distinct ids ordered by kat1_4.id_zaz, and detailedRecordLoader then turns that id
 * list into full records.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbRecordArticlesLoader implements RecordRelatedRecordsLoader {
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    /**
     * Receives the page of ids in query order and builds the Record objects returned to the
     * caller.
     */
    @NonNull
    private final AllByIdsLoadable<Record, UUID> detailedRecordLoader;

    @Override
    public List<Record> getAll(@NonNull UUID recordId, @NonNull Collection<Integer> partsContainingFieldNumbers, @NonNull List<RecordStatus> forbiddenRecordStatuses, @NonNull List<UUID> forbiddenRecordIds, @NonNull Range range) {
        SelectQuery sq = queryFactory.newSelectQuery();
        // records linked to the same target as the given record, excluding links from the parts-containing fields
        sq.selectDistinct(QueryUtils.TC("k1", "source_record_id"), QueryUtils.TC("kat1_4", "id_zaz"));
        sq.from(QueryUtils.AS("kat1_7", "k1"));
        sq.joins().add(QueryUtils.AS("kat1_7", "k2"), QueryUtils.COLSEQ(QueryUtils.TC("k1", "target_record_id"), QueryUtils.TC("k2", "target_record_id")));
        sq.joins().add("record", QueryUtils.COLSEQ(QueryUtils.TC("k1", "source_record_id"), QueryUtils.TC("record", "id")));
        // The join to kat1_4 exists only to order by its id_zaz; the distinct select lists each
        // record once, however many of its links share the target.
        sq.joins().add("kat1_4", QueryUtils.COLSEQ(QueryUtils.TC("k1", "source_record_id"), QueryUtils.TC("kat1_4", "record_id")));
        // The k2 side fixes the given record as the link source. The strict bounds mean a link
        // with cis_fond exactly 30 fits neither side, so it is never used.
        sq.where().eq(QueryUtils.TC("k2", "source_record_id"), recordId)
                .and().lt(QueryUtils.TC("k2", "cis_fond"), 30)
                .and().gt(QueryUtils.TC("k1", "cis_fond"), 30)
                .and().notIn(QueryUtils.TC("k1", "cis_pol"), partsContainingFieldNumbers);
        // Each exclusion is appended only when ListUtil.hasLength accepts its list, so otherwise
        // that filter adds no condition.
        if (ListUtil.hasLength(forbiddenRecordIds)) {
            sq.where().and().notIn(QueryUtils.TC("record", "id"), forbiddenRecordIds);
        }
        if (ListUtil.hasLength(forbiddenRecordStatuses)) {
            // The column holds status ids, so the RecordStatus objects are reduced to their ids
            // first.
            sq.where().and().notIn(QueryUtils.TC("record", "record_status_id"), ListUtil.getListOfIds(forbiddenRecordStatuses));
        }
        sq.orderBy().addAsc(QueryUtils.TC("kat1_4", "id_zaz"));
        // Paging is applied in SQL before hydration, on the distinct records.
        sq.setRange(range);

        // Only source_record_id is read from each row; id_zaz is selected because SELECT DISTINCT
        // requires ORDER BY columns to appear in the select list.
        List<UUID> ids = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new SelectedColumnRowMapper<>(UUID.class, "source_record_id"));

        return detailedRecordLoader.getAllByIds(ids);
    }
}
