/*
 * Loads every filter_row as a FilterEntity with its matchers attached. It first reads all
 * filter_matcher relations, loads the distinct matchers they reference in one batch and groups
 * them per filter row. It then selects the rows, ordered by poradi and id, and gives each row its
 * group or an empty list. A relation whose matcher the matcher loader did not return stops the
 * whole load with an exception.
 */
package cz.sollania.portaro.filter;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.matcher.MatcherEntity;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Načte všechny řádky filtrů (filter_row, v pořadí poradi) i s jejich matchery
 * (filter_matcher, matcher).
 */
@RequiredArgsConstructor
public class SpringDbFilterEntityLoader {

    public static final String TABLE = "filter_row";
    public static final String ID_FILTER_ROW = "id_filter_row";
    public static final String PARENT_ID = "parent_id";
    public static final String PORADI = "poradi";
    public static final String DECISION = "decision";
    public static final String MESSAGE = "message";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final FilterMatcherRelationDtoLoader filterMatcherRelationDtoLoader;
    @NonNull private final AllByIdsLoadable<MatcherEntity, Integer> matcherLoader;

    public List<FilterEntity> getAll() {
        List<FilterMatcherRelationEntity> relations = filterMatcherRelationDtoLoader.getAll();
        // distinct keeps a matcher shared by several rows from being requested more than once.
        List<Integer> matcherIds = relations.stream().map(FilterMatcherRelationEntity::getMatcherId).distinct().toList();
        // With no relations the matcher loader is not called, so it is never given an empty id
        // list.
        Map<Integer, MatcherEntity> matchersById = matcherIds.isEmpty()
                ? Map.of()
                : matcherLoader.getAllByIds(matcherIds).stream().collect(Collectors.toMap(MatcherEntity::getId, Function.identity()));
        Map<Integer, List<MatcherEntity>> matchersByFilterId = relations.stream()
                .collect(Collectors.groupingBy(FilterMatcherRelationEntity::getFilterId, Collectors.mapping(relation -> requireMatcher(matchersById, relation), Collectors.toList())));

        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(ID_FILTER_ROW, PARENT_ID, PORADI, DECISION, MESSAGE);
        sq.from(TABLE);
        // Sorting by id as well fixes the order of rows that share a poradi value.
        sq.orderBy().addAsc(PORADI).addAsc(ID_FILTER_ROW);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            Integer id = DbUtils.getIntegerNotNull(rs, ID_FILTER_ROW);
            // A missing poradi counts as 0.
            Integer order = DbUtils.getInteger(rs, PORADI);
            String decision = rs.getString(DECISION);
            return new FilterEntity(
                    id,
                    DbUtils.getInteger(rs, PARENT_ID),
                    order == null ? 0 : order,
                    decision == null ? FilterResult.Decision.NEXT : FilterResult.Decision.valueOf(decision.trim().toUpperCase()),
                    rs.getString(MESSAGE),
                    matchersByFilterId.getOrDefault(id, List.of()));
        });
    }

    private static MatcherEntity requireMatcher(Map<Integer, MatcherEntity> matchersById, FilterMatcherRelationEntity relation) {
        MatcherEntity matcher = matchersById.get(relation.getMatcherId());
        if (matcher == null) {
            throw new IllegalStateException("Matcher %s of filter row %s does not exist".formatted(relation.getMatcherId(), relation.getFilterId()));
        }
        return matcher;
    }
}
