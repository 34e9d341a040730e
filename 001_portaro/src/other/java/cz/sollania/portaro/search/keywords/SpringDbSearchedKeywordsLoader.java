/*
 * Suggests earlier search phrases that contain a typed term, returning at most ten rows from
 * opac_hledane_vyrazy ordered by how often each was searched. The class serves as its own
 * RowMapper, turning vyraz and pocet into SearchedQuery objects.
 */
package cz.sollania.portaro.search.keywords;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;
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

@Slf4j
@RequiredArgsConstructor
public class SpringDbSearchedKeywordsLoader implements SearchedKeywordsLoader, RowMapper<SearchedQuery> {

    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;

    private final @NonNull Provider<@NonNull Integer> minimalCharsCountProvider;

    @Override
    public List<SearchedQuery> getAllByInfix(String term) {
        // The trimmed term must be strictly longer than the provider's minimum; e.g. with a
        // minimum of 2, "ab" returns an empty list and "abc" runs the query.
        if (!StringUtil.isNullOrBlank(term) && term.trim().length() > minimalCharsCountProvider.get()) {

            SelectQuery sq = queryFactory.newSelectQuery();
            sq.from("opac_hledane_vyrazy");
            // The term is normalised the same way the saver fills vyraz_flat (flattened,
            // upper-cased, cut to 512 chars), so the two compare like for like.
            sq.where().like("vyraz_flat", getFlattedAndUpperedAndLimited(term), true, true, 512);
            sq.orderBy().addDesc("pocet");
            // Page 1 of size 10 caps the suggestions at ten, with the most searched first.
            sq.setPageAndSize(1, 10);

            return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
        }
        return List.of();
    }

    private static String getFlattedAndUpperedAndLimited(String s) {
        return StringUtil.limitChars(StringUtil.flatString(s).toUpperCase(), 512, true);
    }

    @Override
    public SearchedQuery mapRow(ResultSet rs, int rowNum) throws SQLException {
        String vyraz = rs.getString("vyraz");
        int pocet = rs.getInt("pocet");
        return new SearchedQuery(vyraz, pocet);
    }
}
