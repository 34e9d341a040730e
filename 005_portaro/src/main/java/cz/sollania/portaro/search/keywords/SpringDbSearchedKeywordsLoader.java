/*
 * Suggests earlier searches from opac_hledane_vyrazy for a typed term. The term is passed through
 * flatString, upper-cased and cut to 512 characters, the same normalization the saver writes into
 * vyraz_flat, then matched with a LIKE against vyraz_flat. At most 10 rows come back, highest
 * pocet first. The class is its own RowMapper, turning each row's vyraz and pocet into a
 * SearchedQuery.
 */
package cz.sollania.portaro.search.keywords;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.search.lucene.SearchedQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.util.StringUtil.flatString;
import static cz.sollania.portaro.commons.util.StringUtil.isNullOrBlank;
import static cz.sollania.portaro.commons.util.StringUtil.limitCharsAndTrimWithoutEllipsis;

@Slf4j
@RequiredArgsConstructor
public class SpringDbSearchedKeywordsLoader implements SearchedKeywordsLoader, RowMapper<SearchedQuery> {

	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;
	
	@NonNull
	private final QueryFactory queryFactory;
	
	@NonNull
	private final Provider<@NonNull Integer> minimalCharsCountProvider;

	@Override
	public List<SearchedQuery> getAllByInfix(String term) {
		// Null or blank terms give an empty list without touching the database.
		if (isNullOrBlank(term)) return List.of();

		// The trimmed term must be longer than the minimum: with a minimum of 2, "ab" returns
		// nothing while "abc" is searched.
		if (term.trim().length() <= minimalCharsCountProvider.get()) return List.of();
		
		SelectQuery sq = queryFactory.newSelectQuery();
		sq.from("opac_hledane_vyrazy");
		sq.where().like("vyraz_flat", getFlattedAndUpperedAndLimited(term), true, true, 512);
		sq.orderBy().addDesc("pocet");
		// Only the first page of 10 rows is fetched.
		sq.setRange(Range.forFirstPage(10));
		
		return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
	}
	
	private static String getFlattedAndUpperedAndLimited(String text) {
		return limitCharsAndTrimWithoutEllipsis(flatString(text).toUpperCase(), 512, true);
	}
	
	@Override
	public SearchedQuery mapRow(ResultSet rs, int rowNum) throws SQLException {
		String vyraz = rs.getString("vyraz");
		int pocet = rs.getInt("pocet");
		return new SearchedQuery(vyraz, pocet);
	}

}
