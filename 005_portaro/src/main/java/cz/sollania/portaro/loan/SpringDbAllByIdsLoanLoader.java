/*
 * Loads ActiveLoanEntity rows from vypuc2 for a list of LoanIds with one SELECT and maps each row
 * through the injected RowMapper. Besides the table's own columns, two correlated subqueries add a
 * value from upominky and a flag for whether any vypuc_timeslot row points at the loan. The
 * QueryFactory builder assembles the SQL and its bound parameters, and the named-parameter JDBC
 * template runs them.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.AS;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.loan.ActiveLoanEntityRowMapper.*;

/**
 * Nacita radky vypujcek (vypuc2) podle id, s poctem upominek a priznakem rezervovaneho casu.
 */
@RequiredArgsConstructor
public class SpringDbAllByIdsLoanLoader implements AllByIdsLoadable<ActiveLoanEntity, LoanId> {

    /**
     * Used both as the FROM table and as the column qualifier; the raw subqueries below name
     * vypuc2 literally, so they must stay in step with this value.
     */
    public static final String TABLE = "vypuc2";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final DatabaseProperties databaseProperties;
    @NonNull private final RowMapper<ActiveLoanEntity> rowMapper;

    @Override
    public List<ActiveLoanEntity> getAllByIds(@NonNull List<LoanId> ids) {
        // An empty id list returns at once, so no query with an IN clause holding no values is
        // ever built.
        if (ids.isEmpty()) {
            return List.of();
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                TC(TABLE, ID),
                TC(TABLE, RECORD_ID),
                TC(TABLE, EXEMPLAR_ID),
                TC(TABLE, READER_ID),
                TC(TABLE, DEPARTMENT_ID),
                TC(TABLE, CIS_REZE),
                TC(TABLE, LEND_DATE),
                TC(TABLE, END_DATE),
                TC(TABLE, RETURN_DATE),
                TC(TABLE, RENEWALS_COUNT),
                // the reminders' count is the degree of the loan's last reminder (cis_upom), not its number of rows
                AS("(select coalesce(max(cis_upom), 0) from upominky where upominky.fk_vypuc = vypuc2.id_vypuc)", OVERDUE_NOTICES_COUNT),
                AS("exists (select 1 from vypuc_timeslot where vypuc_timeslot.fk_vypuc = vypuc2.id_vypuc)", TIMESLOTTED)
        );
        sq.from(TABLE);
        // Only each LoanId's loanRealizationId is bound. Rows come back in database order, not in
        // the order of ids. An id with no row is simply absent, and a duplicated id still yields
        // one row.
        sq.where().in(TC(TABLE, ID), ids.stream().map(LoanId::loanRealizationId).toList());
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), rowMapper);
    }
}
