/*
 * Reads payments from platby_placeni, either one by id or many by a list of ids, and hands row
 * mapping to the injected mapper. Both paths build their query through createQuery, which sets the
 * select and from clauses before the caller-supplied consumer adds the where condition. An empty
 * id list returns an empty list without running any query.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class SpringDbPaymentLoader implements PaymentLoader {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final RowMapper<Payment> paymentRowMapper;

    @Override
    public Payment getById(@NonNull Integer id) {
        // queryForObject throws EmptyResultDataAccessException when no row matches and
        // IncorrectResultSizeDataAccessException when more than one row matches, so a missing id
        // surfaces as an exception, not null.
        return findOne(sq -> sq.where().eq("id_platby_placeni", id));
    }

    public List<Payment> getAllByIds(@NonNull List<Integer> ids) {
        // Returning early here keeps an IN condition with no values from ever being built.
        if (ids.isEmpty()) {
            return List.of();
        }

        return findAll(sq -> sq.where().in("id_platby_placeni", ids));
    }

    private Payment findOne(Consumer<SelectQuery> whereClauseModifier) {
        SelectQuery sq = createQuery(whereClauseModifier);
        return jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), paymentRowMapper);
    }

    private List<Payment> findAll(Consumer<SelectQuery> whereClauseModifier) {
        SelectQuery sq = createQuery(whereClauseModifier);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), paymentRowMapper);
    }

    /**
     * The consumer runs last so that its where clause is added to a query whose select and from
     * are already set.
     */
    private SelectQuery createQuery(Consumer<SelectQuery> whereClauseModifier) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select();
        sq.from("platby_placeni");
        whereClauseModifier.accept(sq);
        return sq;
    }

}
