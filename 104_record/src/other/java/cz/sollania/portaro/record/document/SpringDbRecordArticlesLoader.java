/*
 * Loads the article records related to a given record, matched through shared kat1_7 link targets.
 * Alias k2 is the given record's own link row, where cis_fond is below 30. Alias k1 is any link
 * row to the same target whose cis_fond is above 30 and whose cis_pol is not one of the given part
 * field numbers. The matching source ids are filtered by the id and status blacklists, ordered by
 * kat1_4 id_zaz, limited to the requested range, and then loaded as full records through
 * detailedRecordLoader.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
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
public class SpringDbRecordArticlesLoader implements RecordRelatedRecordsLoader {

	@NonNull
	NamedParameterJdbcOperations jdbcTemplate;

	@NonNull
	QueryFactory queryFactory;
	
	@NonNull
	AllByIdsLoadable<RichRecord, UUID> detailedRecordLoader;

	@Override
	public List<? extends RichRecord> getAll(@NonNull UUID recordId, @NonNull Collection<Integer> partsContainingFieldNumbers, @NonNull List<RecordStatus> forbiddenRecordStatuses, @NonNull List<UUID> forbiddenRecordIds, @NonNull Range range) {
		SelectQuery sq = queryFactory.newSelectQuery();

		sq.select(
				TC("k1", "source_record_id")
		);

		sq.from(
				AS("kat1_7", "k1")
		);

		var joins = sq.joins();

		// This self-join pairs each of the given record's links (k2) with every other link (k1)
		// that points at the same target record.
		joins.add(AS("kat1_7", "k2"),
				COLSEQ(TC("k1", "target_record_id"), TC("k2", "target_record_id")));

		joins.add("record",
				 COLSEQ(TC("k1", "source_record_id"), TC("record", "id")));

		// kat1_4 is joined to supply id_zaz, the column used for ordering.
		joins.add("kat1_4",
				COLSEQ(TC("k1", "source_record_id"), TC("kat1_4", "record_id")));

		// where
		sq.where()
			.eq(TC("k2", "source_record_id"), recordId).and()
			.lt(TC("k2", "cis_fond"), 30).and()
			.gt(TC("k1", "cis_fond"), 30).and()
			.notIn(TC("k1", "cis_pol"), partsContainingFieldNumbers);

		// record ID blacklist
		if (hasLength(forbiddenRecordIds)) {

			// Both blacklists are applied only when non-empty, so no NOT IN condition with an
			// empty list is generated.
			sq.where().and().notIn(TC("record", "id"), forbiddenRecordIds);

		}

		// record status blacklist
		if (hasLength(forbiddenRecordStatuses)) {

			sq.where().and().notIn(TC("record", "record_status_id"), ListUtil.getListOfIds(forbiddenRecordStatuses));

		}

		sq.orderBy().addAsc(
				TC("kat1_4", "id_zaz")
		);

		// The range is applied after ordering, so each page is a fixed slice of the id_zaz order.
		sq.setRange(range);

		List<UUID> ids = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class);

		return detailedRecordLoader.getAllByIds(ids);
	}

}
