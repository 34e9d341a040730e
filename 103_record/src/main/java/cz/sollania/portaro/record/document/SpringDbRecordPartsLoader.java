/*
 * Finds the records that are parts of the same target as the given record: those that link to that
 * target through one of the fields in partsContainingFieldNumbers. The query joins kat1_7 to
 * itself on target_record_id and drops forbidden ids and statuses. It takes one page ordered by
 * record.sorting_key, and the resulting ids are loaded as full records.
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

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor
public class SpringDbRecordPartsLoader implements RecordRelatedRecordsLoader {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final AllByIdsLoadable<Record, UUID> detailedRecordLoader;

    @Override
    public List<Record> getAll(@NonNull UUID recordId, @NonNull Collection<Integer> partsContainingFieldNumbers, @NonNull List<RecordStatus> forbiddenRecordStatuses, @NonNull List<UUID> forbiddenRecordIds, @NonNull Range range) {
        SelectQuery sq = queryFactory.newSelectQuery();
        // records linked through the parts-containing fields to the same target as the given record
        sq.selectDistinct(QueryUtils.TC("k1", "source_record_id"), QueryUtils.TC("record", "sorting_key"));
        sq.from(QueryUtils.AS("kat1_7", "k1"));
        sq.joins().add(QueryUtils.AS("kat1_7", "k2"), QueryUtils.COLSEQ(QueryUtils.TC("k1", "target_record_id"), QueryUtils.TC("k2", "target_record_id")));
        sq.joins().add("record", QueryUtils.COLSEQ(QueryUtils.TC("k1", "source_record_id"), QueryUtils.TC("record", "id")));
        // Unlike the articles query, both links here must have cis_fond above 30, and the k1 link
        // must come from a listed field. A link with cis_fond equal to 30 therefore never matches.
        sq.where().eq(QueryUtils.TC("k2", "source_record_id"), recordId)
                .and().gt(QueryUtils.TC("k2", "cis_fond"), 30)
                .and().gt(QueryUtils.TC("k1", "cis_fond"), 30)
                .and().in(QueryUtils.TC("k1", "cis_pol"), partsContainingFieldNumbers);
        // Exclusions are added only when ListUtil.hasLength accepts the list; statuses are
        // compared by their ids.
        if (ListUtil.hasLength(forbiddenRecordIds)) {
            sq.where().and().notIn(QueryUtils.TC("record", "id"), forbiddenRecordIds);
        }
        if (ListUtil.hasLength(forbiddenRecordStatuses)) {
            sq.where().and().notIn(QueryUtils.TC("record", "record_status_id"), ListUtil.getListOfIds(forbiddenRecordStatuses));
        }
        sq.orderBy().addAsc(QueryUtils.TC("record", "sorting_key"));
        sq.setRange(range);

        // Only source_record_id is read from each row; the ids keep the sorting_key order of the
        // page.
        List<UUID> ids = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new SelectedColumnRowMapper<>(UUID.class, "source_record_id"));

        return detailedRecordLoader.getAllByIds(ids);
    }
}
