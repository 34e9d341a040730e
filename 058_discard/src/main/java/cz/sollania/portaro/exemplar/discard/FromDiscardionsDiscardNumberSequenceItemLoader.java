package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sequence.DefaultSequenceItem;
import cz.sollania.portaro.sequence.SequenceItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * The number following the highest discard number given so far (ubytky, ordered by the sort key
 * triduby; discards without one come last). With discard numbers kept per building, only
 * discardions of exemplars of the given departments count.
 */
@RequiredArgsConstructor
public class FromDiscardionsDiscardNumberSequenceItemLoader implements DiscardNumberSequenceItemLoader<SequenceItem> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final Provider<@NonNull Boolean> discardNumbersWithinBuildingEnabledProvider;

    @Override
    public List<SequenceItem> get(List<Department> departments) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("ubyt_cislo").from("ubytky");
        sq.where().isNotNull("ubyt_cislo");
        if (discardNumbersWithinBuildingEnabledProvider.get() && !departments.isEmpty()) {
            sq.where().and().in("id_ubytek", subquery -> {
                subquery.select("fk_ubytek").from("kat1_5");
                subquery.where().in("fk_pujc", ListUtil.convert(departments, Department::getId));
            });
        }
        sq.orderBy().addAsc("triduby IS NULL").addDesc("triduby", "id_ubytek");
        sq.setRange(Range.forSingle());
        List<String> numbers = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class);
        String last = ListUtil.firstOrNull(numbers);
        return last == null || last.isBlank() ? List.of() : List.of(new DefaultSequenceItem(last.trim()).next());
    }
}
