package cz.sollania.portaro.object;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads all rows of a table of acceptable values (in the order of the order column) and groups them
 * by the group id which the group id mapper takes from each row; each row becomes a value by
 * mapRow.
 */
@RequiredArgsConstructor
public abstract class AbstractSpringDbAcceptableValuesGroupLoader<V extends LabeledIdentified<String>>
        implements AllValuesProvider<LabeledValuesGroup<V>>, RowMapper<V> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final String table;
    @NonNull private final String orderColumn;
    @NonNull private final RowMapper<String> groupIdMapper;

    @Override
    public List<LabeledValuesGroup<V>> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from(table);
        sq.orderBy(orderColumn);
        Map<String, LabeledValuesGroup<V>> groups = new LinkedHashMap<>();
        jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            String groupId = groupIdMapper.mapRow(rs, rowNum);
            groups.computeIfAbsent(groupId, LabeledValuesGroup::new).addAcceptableValue(mapRow(rs, rowNum));
            return null;
        });
        return new ArrayList<>(groups.values());
    }
}
