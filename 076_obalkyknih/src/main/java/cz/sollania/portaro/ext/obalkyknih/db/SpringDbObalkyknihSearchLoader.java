/*
 * Builds and runs searches over the `obalkyknih` table from map-backed parameters, with range
 * paging, on top of the shared Spring JDBC search loader. `select` lists the columns and
 * `fillQuery` adds the FROM clause and the filters. `defaultOrCustomSorting` chooses the ordering.
 * Each row is turned back into an `Obalkyknih` by `mapRow`, which this class also supplies as the
 * row mapper for the paging extractor.
 */
package cz.sollania.portaro.ext.obalkyknih.db;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.database.RangePagingResultSetExtractor;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.AbstractSpringDbSearchLoader;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbObalkyknihSearchLoader extends
	AbstractSpringDbSearchLoader<MapBackedParams, Obalkyknih, RangePaging> implements RowMapper<Obalkyknih> {

	public SpringDbObalkyknihSearchLoader(
		@NonNull NamedParameterJdbcOperations jdbcTemplate,
		@NonNull QueryFactory queryFactory
	) {
		super(jdbcTemplate, queryFactory);
	}

	@Override
	protected void select(
		@NonNull SelectQuery sq,
		@NonNull MapBackedParams p,
		@Nullable SortingItem customSorting
	) {
		// `citace` is read through a subquery on the same table matched by `record_id` and aliased
		// back to `citace`, so `mapRow` reads it under the column name it expects.
		sq.select(
			QueryUtils.TC("obalkyknih", "record_id"),
			QueryUtils.TC("obalkyknih", "cas_hledani"),
			QueryUtils.TC("obalkyknih", "vysledek"),
			QueryUtils.AS("(SELECT citace FROM obalkyknih okInner where okInner.record_id = obalkyknih.record_id)", "citace"),
			QueryUtils.TC("obalkyknih", "url_cover"),
			QueryUtils.TC("obalkyknih", "fk_fulltext"),
			QueryUtils.TC("obalkyknih", "url_backlink"),
			QueryUtils.TC("obalkyknih", "url_toc_pdf"),
			QueryUtils.TC("obalkyknih", "toc"),
			QueryUtils.TC("obalkyknih", "book_id")
		);
	}

	@Override
	protected boolean fillQuery(
		boolean count,
		@NonNull SelectQuery sq,
		@NonNull MapBackedParams p,
		@Nullable SortingItem customSorting
	) {
		sq.from("obalkyknih");

		// pokud je zadán filtr RECORD ale je prázdný => výsledek bude vždy prázdný => už nemá cenu čekat na výsledek z DB
		if (p.hasNotNull(RecordConstants.SearchParams.RECORD) && !p.hasLength(RecordConstants.SearchParams.RECORD)) {
			// A RECORD filter that is present but empty cannot match any row. The method returns
			// before any WHERE condition is added.
			return false;
		}

		if (p.hasNotNull(RecordConstants.SearchParams.RECORD)) {
			// Restricts rows to the given record ids.
			sq.where()
			  .and()
			  .in("record_id", p.get(RecordConstants.SearchParams.RECORD));
		}

		// filtr stavu
		List<Obalkyknih.State> coverState = p.getOrThrow(ObalkyknihConstants.SearchParams.DOWNLOAD_STATE);
		// DOWNLOAD_STATE is required, since `getOrThrow` fails when it is absent. The states are
		// converted to their codes, so [OK, SKIPPED] becomes `vysledek IN (0, 4)`.
		sq.where()
		  .and()
		  .in(QueryUtils.TC("obalkyknih", "vysledek"), ListUtil.getListOfIds(coverState));

		// bez chybějících dat => jen záznamy s vyplněným fk_fulltext
		if (!p.getOrThrow(ObalkyknihConstants.SearchParams.INCLUDE_MISSING_DATA)) {
			// When both include flags are false, this condition and the next one contradict each
			// other and no row matches. When both are true, `fk_fulltext` is not filtered at all.
			sq.where().and().isNotNull(QueryUtils.TC("obalkyknih", "fk_fulltext"));
		}

		// bez přítomných dat => jen záznamy s prázdným fk_fulltext
		if (!p.getOrThrow(ObalkyknihConstants.SearchParams.INCLUDE_PRESENT_DATA)) {
			// Keeps only rows with no linked fulltext, that is, covers not yet stored.
			sq.where().and().isNull(QueryUtils.TC("obalkyknih", "fk_fulltext"));
		}

		// horní mez času hledání
		if (p.hasNotNull(CoreSearchParams.TO_DATE)) {
			// The upper bound on `cas_hledani` is inclusive, because the comparison is
			// less-than-or-equal.
			sq.where()
			  .and()
			  .ltEq(QueryUtils.TC("obalkyknih", "cas_hledani"), p.get(CoreSearchParams.TO_DATE));
		}

		return true;
	}

	protected Optional<SortingItem> defaultOrCustomSorting(@Nullable SortingItem customSorting) {
		// Without a custom sorting, results are ordered by search time, newest first. A custom
		// field is prefixed with the table name, so it must be a column of `obalkyknih`; for
		// example, ascending "vysledek" becomes `obalkyknih.vysledek` ascending.
		SortingItem sorting = ObjectUtil.firstNotNull(customSorting, SortingItem.ofSimpleDesc("cas_hledani"));

		return Optional.of(
			SortingItem.ofSimpleFieldAndOrder(
				QueryUtils.TC("obalkyknih", sorting.field()),
				sorting.asc()
			)
		);
	}

	@Override
	protected ResultSetExtractor<Chunk<Obalkyknih, RangePaging>> createResultSetExtractor(
		@NonNull SelectQuery sq,
		@NonNull MapBackedParams searchParams,
		@NonNull RangePaging paging,
		@NonNull Sorting sorting
	) {
		// Paging is applied by the extractor, and this loader supplies the rows through `mapRow`.
		return new RangePagingResultSetExtractor<>(this, paging);
	}

	@Override
	public Obalkyknih mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
		// The short code in `vysledek` is resolved through `State.CODEBOOK`, the reverse of the
		// converter's `getId()`.
		return new Obalkyknih(
			DbUtils.uuidNotNull(rs, "record_id"),
			DbUtils.instantOrNull(rs, "cas_hledani"),
			Obalkyknih.State.CODEBOOK.getById(DbUtils.getShortNotNull(rs, "vysledek")),
			rs.getString("citace"),
			rs.getString("url_cover"),
			DbUtils.getLong(rs, "fk_fulltext"),
			rs.getString("url_backlink"),
			rs.getString("url_toc_pdf"),
			rs.getString("toc"),
			rs.getString("book_id")
		);
	}
}
