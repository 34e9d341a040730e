/*
 * Reads a loan's quantity changes from the log_vypuc table. It selects the pocet column of rows
 * whose fk_vypuc equals the loan's realization id, skips rows with a null pocet, orders them by
 * datcas ascending and returns the values as integers.
 */
package cz.sollania.portaro.loan.quantum;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;

/**
 * Zmeny poctu kusu z logu vypujcek (log_vypuc.pocet u zaznamu dane vypujcky, podle casu).
 */
@RequiredArgsConstructor
public class SpringDbLoanQuantityChangeLoader implements LoanQuantityChangeLoader {

    public static final String TABLE = "log_vypuc";
    public static final String FK_VYPUC = "fk_vypuc";
    public static final String POCET = "pocet";
    public static final String DATCAS = "datcas";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public @NonNull List<Integer> getAllByLoan(@NonNull Loan loan) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(TC(TABLE, POCET));
        sq.from(TABLE);
        sq.where()
                .eq(TC(TABLE, FK_VYPUC), loan.getLoanRealizationId())
                .and().isNotNull(TC(TABLE, POCET));
        // Ascending datcas puts the oldest change first; SQL leaves rows with an equal datcas in
        // no defined order.
        sq.orderBy().addAsc(TC(TABLE, DATCAS));
        // Returns an empty list when the loan has no matching log rows.
        return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), Integer.class);
    }
}
