/*
 * Loads the part records of a given record. It finds the kat1_7 link rows (k1) that share a target
 * record with the given record's own link rows (k2). Both rows must have a cis_fond above 30, and
 * k1's cis_pol must be one of the given part field numbers. The distinct source ids are filtered
 * by the id and status blacklists, ordered by the record sorting_key and cut to the requested
 * range. detailedRecordLoader then turns them into full records.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.util.ListUtil.hasLength;

@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class SpringDbRecordPartsLoader implements RecordRelatedRecordsLoader {

	@NonNull
	NamedParameterJdbcOperations jdbcTemplate;

	@NonNull
	QueryFactory queryFactory;

	@NonNull
	AllByIdsLoadable<RichRecord, UUID> detailedRecordLoader;

	@Override
	public List<? extends RichRecord> getAll(@NonNull UUID recordId, @NonNull Collection<Integer> partsContainingFieldNumbers, @NonNull List<RecordStatus> forbiddenRecordStatuses, @NonNull List<UUID> forbiddenRecordIds, @NonNull Range range) {
		SelectQuery sq = queryFactory.newSelectQuery();

		// DISTINCT drops the repeats that occur when a part reaches the same target through
		// several link pairs. sorting_key is selected because the query orders by it.
		sq.selectDistinct(
				TC("k1", "source_record_id"),
				TC("record", "sorting_key")
		);

		sq.from(
				AS("kat1_7", "k1")
		);

		var joins = sq.joins();

		// This self-join matches k1 link rows to the given record's own link rows through a shared
		// target_record_id.
		joins.add(AS("kat1_7", "k2"),
				COLSEQ(TC("k1", "target_record_id"), TC("k2", "target_record_id")));

		// record is joined for the blacklist filters and for sorting_key.
		joins.add("record",
				COLSEQ(TC("k1", "source_record_id"), TC("record", "id")));

		sq.where()
				.eq(TC("k2", "source_record_id"), recordId).and()
				.gt(TC("k2", "cis_fond"), 30).and()
				.gt(TC("k1", "cis_fond"), 30).and()
				.in(TC("k1", "cis_pol"), partsContainingFieldNumbers);

		// record ID blacklist
		if (hasLength(forbiddenRecordIds)) {

			// Both blacklists are added only when non-empty, so an empty list adds no condition.
			sq.where().and().notIn(TC("record", "id"), forbiddenRecordIds);

		}

		// record status blacklist
		if (hasLength(forbiddenRecordStatuses)) {

			sq.where().and().notIn(TC("record", "record_status_id"), ListUtil.getListOfIds(forbiddenRecordStatuses));

		}

		sq.orderBy().addAsc(TC("record", "sorting_key"));
		// The range is applied after ordering by sorting_key, so paging follows that order.
		sq.setRange(range);

		// The mapper reads only the source_record_id column and ignores sorting_key, which is why
		// query is used here instead of queryForList.
		List<UUID> ids = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new SelectedColumnRowMapper<>(UUID.class, "source_record_id"));

		return detailedRecordLoader.getAllByIds(ids);
	}

}
