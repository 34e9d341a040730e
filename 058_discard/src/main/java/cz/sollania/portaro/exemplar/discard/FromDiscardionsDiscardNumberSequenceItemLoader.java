package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sequence.DefaultSequenceItem;
import cz.sollania.portaro.sequence.SequenceItem;
import cz.sollania.portaro.sequence.SequenceLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * The number following the highest discard number given so far (ubytky, ordered by the sort key
 * triduby; discards without one come last), skipping the numbers given already. With discard
 * numbers kept per building, only discardions of exemplars of the given departments count.
 */
@RequiredArgsConstructor
public class FromDiscardionsDiscardNumberSequenceItemLoader implements DiscardNumberSequenceItemLoader<SequenceItem> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final Provider<@NonNull Boolean> discardNumbersWithinBuildingEnabledProvider;
    @NonNull private final SequenceLoader<DiscardNumberSequence> discardNumberSequenceLoader;

    @Override
    public List<SequenceItem> get(List<Department> departments) {
        SelectQuery sq = discardNumbers(departments);
        sq.orderBy().addAsc("triduby IS NULL").addDesc("triduby", "id_ubytek");
        sq.setRange(Range.forSingle());
        List<String> numbers = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class);
        String last = ListUtil.firstOrNull(numbers);
        if (last == null || last.isBlank()) {
            return List.of();
        }
        // the sort key orders by the first number, so the one after the last may be given already (after ZS2024/9
        // and ZS2024/10 the last by the key is ZS2024/9): numbers given already are skipped
        SequenceItem next = nextOf(last.trim());
        while (isGiven(next.getValue(), departments)) {
            next = next.next();
        }
        return List.of(next);
    }

    /**
     * A number of a discard number sequence (def_ubyt_rady: prefix, digits, suffix) is followed by the next of that
     * sequence, as the sequence itself offers it ("OQ-005/26" by "OQ-006/26"); any other by its trailing number raised.
     */
    private SequenceItem nextOf(String last) {
        for (DiscardNumberSequence sequence : discardNumberSequenceLoader.getAll()) {
            String prefix = Objects.toString(sequence.getPrefix(), "");
            String suffix = Objects.toString(sequence.getSuffix(), "");
            String body = last.length() > prefix.length() + suffix.length() && last.startsWith(prefix) && last.endsWith(suffix)
                    ? last.substring(prefix.length(), last.length() - suffix.length()) : "";
            if (body.matches("\\d{1,18}")) {
                return new DiscardNumberSequenceItem(sequence.getId(), sequence.getPrefix(), Long.parseLong(body), sequence.getLength(), sequence.getSuffix()).next();
            }
        }
        return new DefaultSequenceItem(last).next();
    }

    private boolean isGiven(String number, List<Department> departments) {
        SelectQuery sq = discardNumbers(departments);
        sq.where().and().eq("ubyt_cislo", number);
        sq.setRange(Range.forSingle());
        return !jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class).isEmpty();
    }

    private SelectQuery discardNumbers(List<Department> departments) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("ubyt_cislo").from("ubytky");
        sq.where().isNotNull("ubyt_cislo");
        if (discardNumbersWithinBuildingEnabledProvider.get() && !departments.isEmpty()) {
            sq.where().and().in("id_ubytek", subquery -> {
                subquery.select("fk_ubytek").from("kat1_5");
                subquery.where().in("fk_pujc", ListUtil.convert(departments, Department::getId));
            });
        }
        return sq;
    }
}
