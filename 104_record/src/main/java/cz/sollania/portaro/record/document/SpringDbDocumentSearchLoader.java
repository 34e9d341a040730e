/*
 * Finds the ids of document records that match a set of search parameters, by building a SQL
 * select over the record table joined to its holdings. The constructor sets the base table
 * "record", the id column and a mapper that reads that column as a UUID, and turns on DISTINCT.
 * The select method sets the selected columns, while fillQuery adds the table, the joins and the
 * where conditions for each parameter that is present. fillQuery returns false when a parameter
 * value makes the query invalid, and true once the whole query is built.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordKeyType;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.UUID;

import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.database.QueryUtils.withoutIndexString;
import static cz.sollania.portaro.commons.util.StringUtil.flatString;

public class SpringDbDocumentSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID>{

	public SpringDbDocumentSearchLoader(@NonNull final NamedParameterJdbcOperations jdbcTemplate, @NonNull final QueryFactory queryFactory) {
		// The joined holdings can give one row per holding for the same record, so DISTINCT is
		// needed to return each record id once.
		super(jdbcTemplate, queryFactory, "record", "id", new SelectedColumnRowMapper<>(UUID.class, "id"));
		setDistinct(true);
	}

	@Override
	protected void select(SelectQuery sq, MapBackedParams params,
			Range range) {
		// sorting_key is selected alongside id because fillQuery orders by it, and standard SQL
		// requires ORDER BY columns to appear in a SELECT DISTINCT list.
		sq.selectDistinct(
				TC("record", "id"),
				TC("record", "sorting_key")
		);
	}

	@Override
	protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params) {
		
		sq.from(
				"record"
		);
		
		// Joined on every query because the department, discardion and holding deletion filters
		// below refer to record_holding columns.
		sq.joins().add("record_holding",
				COLSEQ(TC("record", "id"), TC("record_holding", "record_id")));

		// param RECORD_RELATED_RECORD (Record)
		if (params.has(RecordConstants.SearchParams.RECORD_RELATED_RECORD)) {
			Record relatedRecord = params.get(RecordConstants.SearchParams.RECORD_RELATED_RECORD);

			// Keeps records that have a kat1_7 row, aliased record_related_record, whose
			// target_record_id is the given related record's id.
			sq.joinOrExists(queryFactory, "record", "id", "kat1_7", "target_record_id", "record_related_record", (where, table) -> where.and()
							.eq(TC(table, "target_record_id"), relatedRecord.getId()));

		}

		// param NAME
		if (params.has(CoreSearchParams.NAME)) {

			// Each record_key filter uses its own alias, such as name, author or isbn, so several
			// filters can be combined without clashing.
			sq.joinOrExists(queryFactory, "record", "id", "record_key", "record_id", "name", (where, table) -> where.and()
							.eq(TC(table, "name"), RecordKeyType.ORIG_PRIMARY_NAME.getId()).and()
							.eq(TC(table, "val"), params.get(CoreSearchParams.NAME)));

		}

		// param AUTHOR
		if (params.has(RecordConstants.SearchParams.AUTHOR)) {

			sq.joinOrExists(queryFactory, "record", "id", "record_key", "record_id", "author", (where, table) -> where.and()
					.eq(TC(table, "name"), RecordKeyType.ORIG_AUTHOR_NAME.getId()).and()
					.eq(TC(table, "val"), params.get(RecordConstants.SearchParams.AUTHOR)));

		}

		// param ISBN (String)
		if (params.has(RecordConstants.SearchParams.ISBN)) {

			// The condition compares the stored key against the Isbn core value, not against the
			// raw input string.
			Isbn isxn = new Isbn(params.<String>get(RecordConstants.SearchParams.ISBN));

			sq.joinOrExists(queryFactory, "record", "id", "record_key", "record_id", "isbn", (where, table) -> where.and()
					.eq(TC(table, "name"), RecordKeyType.CORE_ISBN.getId()).and()
					.eq(TC(table, "val"), isxn.getCoreValue()));

		}

		// param PUBLISHER
		if (params.has(RecordConstants.SearchParams.PUBLISHER)) {

			sq.joinOrExists(queryFactory, "record", "id", "record_key", "record_id", "publisher", (where, table) -> where.and()
					.eq(TC(table, "name"), RecordKeyType.ORIG_PUBLISHER_NAME.getId()).and()
					.eq(TC(table, "val"), params.get(RecordConstants.SearchParams.PUBLISHER)));

		}

		// param PUBLICATION_YEAR
		if (params.has(RecordConstants.SearchParams.PUBLICATION_YEAR)) {

			// Two separate aliases are used because the start-year and end-year conditions must
			// each match a different record_key row.
			sq.joinOrExists(queryFactory, "record", "id", "record_key", "record_id", "publication_start", (where, table) -> where.and()
					.eq(TC(table, "name"), RecordKeyType.PUBLICATION_START_YEAR.getId()).and()
					.gtEq(TC(table, "val"), params.get(RecordConstants.SearchParams.PUBLICATION_YEAR)));

			sq.joinOrExists(queryFactory, "record", "id", "record_key", "record_id", "publication_end", (where, table) -> where.and()
					.eq(TC(table, "name"), RecordKeyType.PUBLICATION_END_YEAR.getId()).and()
					.ltEq(TC(table, "val"), params.get(RecordConstants.SearchParams.PUBLICATION_YEAR)));

		}

		// param PREFIX (String)
		if (params.has(RecordConstants.SearchParams.PREFIX)) {
			// A prefix over 100 characters rejects the whole query before any join is added; the
			// same 100 is passed as the last argument to like.
			if (params.<String>get(RecordConstants.SearchParams.PREFIX).length() > 100) {
				return false; // invalid prefix (too long)
			}

			// The prefix is passed through flatString and upper-cased before matching, so the
			// input's letter case does not matter.
			sq.joins().add(
					AS("record_key", "prefix"),
					new Brackets(sq)
							.eqRaw(TC("record", "id"), TC("prefix", "record_id")).and()
							.eq(TC("prefix", "name"), RecordKeyType.FLAT_PRIMARY_NAME.getId()).and()
							.like(TC("prefix", "val"), flatString(params.<String>get(RecordConstants.SearchParams.PREFIX)).toUpperCase(), false, true, 100)
							.toString()
			);
		}

		// param FORBIDDEN_RECORD
		if (params.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD)) {

			// hasLength, not has, is checked here, so an empty blacklist adds no NOT IN condition
			// at all.
			sq.where().and().notIn(TC("record", "id"), params.get(RecordConstants.SearchParams.FORBIDDEN_RECORD));

		}

		// param FORBIDDEN_RECORD_STATUS
		if (params.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)) {

			sq.where().and().notIn(TC("record", "record_status_id"), ListUtil.getListOfIds(params.get(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)));

		}

		// param FOND
		if (params.has(RecordConstants.SearchParams.FOND)) {
			// FOND is an allow-list, so when it is present but empty no fond can match and the
			// query is rejected instead of dropping the filter.
			if (!params.hasLength(RecordConstants.SearchParams.FOND)) {
				return false;
			}

			sq.where().and().in(TC("record", "fk_fond"), ListUtil.getListOfIds(params.get(RecordConstants.SearchParams.FOND)));
		}

		// param DEPARTMENT
		if (params.has(CoreSearchParams.DEPARTMENT)) {
			if (!params.hasLength(CoreSearchParams.DEPARTMENT)) {
				return false;
			}

			// Filters on the joined holding, so a record matches when any of its holdings is in
			// one of the listed departments.
			sq.where().and().in(TC("record_holding", "department_id"), ListUtil.getListOfIds(params.get(CoreSearchParams.DEPARTMENT)));
		}

		// TEMP/NON-FINAL
		if (!params.has(CoreSearchParams.INCLUDE_DRAFT) || !params.<Boolean>get(CoreSearchParams.INCLUDE_DRAFT)) {
			// Draft records are excluded unless INCLUDE_DRAFT is present and true; a record counts
			// as a draft while it has no activation event.
			sq.where().and().isNotNull(withoutIndexString(TC("record", "activation_event_id")));
		}

		if (!params.has(RecordConstants.SearchParams.INCLUDE_EXCLUDED) || !params.<Boolean>get(RecordConstants.SearchParams.INCLUDE_EXCLUDED)) {
			// Holdings with a discardion event are excluded unless INCLUDE_EXCLUDED is present and
			// true.
			sq.where().and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")));
		}

		if (!params.has(CoreSearchParams.INCLUDE_DELETED) || !params.<Boolean>get(CoreSearchParams.INCLUDE_DELETED)) {
			// Deleted records and deleted holdings are both excluded unless INCLUDE_DELETED is
			// present and true.
			sq.where().and().isNull(withoutIndexString(TC("record", "deletion_event_id")));
			sq.where().and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")));
		}

		if (!count) { // sorting
			// Ordering is only added to the select query, since a count query does not need it.
			sq.orderBy().addAsc(TC("record", "sorting_key"));
		}
		
		return true; // valid query
	}

}
