/*
 * Proposes a card number by reading the first sequence row, stepping one past its stored last
 * number and then past every number already held in the root department. Only the first given
 * department decides the root, and an empty list or a missing sequence row gives an empty result.
 * Nothing is written back, so repeated calls propose the same number until the row or the users
 * change.
 */
package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Next card number of the card number sequence (def_cten_cisleg, the row with the lowest id): the
 * number after the last used one, skipping numbers that a user (also a deleted one) already has in
 * the root department of the given departments.
 */
@RequiredArgsConstructor
public class SpringDbCardNumberSequenceItemLoader implements CardNumberSequenceItemLoader {

    public static final String TABLE = "def_cten_cisleg";
    public static final String ID_CISLEG = "id_cisleg";
    public static final String PREFIX = "prefix";
    public static final String POSL_CIS = "posl_cis";
    public static final String POCET_CISLIC = "pocet_cislic";
    /**
     * Bounds the lookups per call to 10000 converter calls, so a long run of taken numbers cannot
     * loop forever.
     */
    private static final int MAX_SKIPPED_NUMBERS = 10000;

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final ContextualFunction<String, Department, Optional<Integer>> userIdByCardNumberConverter;

    @Override
    public Optional<CardNumberSequenceItem> getNext(List<Department> departments) {
        if (departments.isEmpty()) {
            return Optional.empty();
        }
        // The last element of the first department's this-and-parents chain is taken as the root
        // in which card numbers are checked.
        Department root = ListUtil.lastOrNull(departmentAccessor.getThisAndParentsChain(departments.getFirst()));

        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(ID_CISLEG, PREFIX, POSL_CIS, POCET_CISLIC).from(TABLE);
        sq.orderBy().addAsc(ID_CISLEG);
        // A single row by ascending id; any other rows are never read.
        sq.setRange(Range.forSingle());
        List<CardNumberSequenceItem> sequences = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> new CardNumberSequenceItem(
                rs.getLong(ID_CISLEG),
                rs.getString(PREFIX),
                rs.getLong(POSL_CIS),
                rs.getInt(POCET_CISLIC)));
        if (sequences.isEmpty()) {
            return Optional.empty();
        }

        CardNumberSequenceItem item = sequences.getFirst().next();
        // The loop ends at the first candidate no user holds in the root, or after
        // MAX_SKIPPED_NUMBERS advances, and returns the candidate reached either way.
        for (int i = 0; i < MAX_SKIPPED_NUMBERS && userIdByCardNumberConverter.getOn(item.getValue(), root).isPresent(); i++) {
            item = item.next();
        }
        return Optional.of(item);
    }
}
