/*
 * Reads payments from the platby_placeni table, either one by id or many by a list of ids. Each
 * public method passes a lambda that adds its WHERE condition to the query built by createQuery.
 * findOne or findAll then runs that query read-only, using the shared JDBC operations and the
 * payment row mapper.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class SpringDbPaymentLoader implements PaymentLoader
{
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final RowMapper<Payment> paymentRowMapper;

    @Override
    @Transactional(readOnly = true)
    public Payment getById(@NonNull final Integer id)
    {
        return findOne(sq -> {
            sq.where().eq("id_platby_placeni", id);
        });
    }

    /**
     * Result follows the order of ids (as the payment search found them), and unknown ids are
     * silently skipped.
     */
    @Transactional(readOnly = true)
    public List<Payment> getAllByIds(@NonNull final List<Integer> ids)
    {
        // An empty id list returns an immutable empty list without a database call, so the IN
        // condition below always has at least one value.
        if (ids.isEmpty()) return List.of();
        // For example, with ids [7, 3, 9] where 9 does not exist, rows may arrive as 3, 7 and are
        // reordered to 7, 3.
        List<Payment> payments = findAll(sq -> {
            sq.where().in("id_platby_placeni", ids);
        });
        // The IN query returns rows in database order: they are put back in the order of the ids
        payments.sort(ComparatorForExplicitIdSorting.forIdentified(ids));
        return payments;
    }

    private Payment findOne(Consumer<SelectQuery> whereClausuModifier) {
        SelectQuery sq = createQuery(whereClausuModifier);

        // queryForObject needs exactly one row, so an unknown id in getById throws a Spring data
        // access exception instead of returning null.
        return jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), paymentRowMapper);
    }

    private List<Payment> findAll(Consumer<SelectQuery> whereClausuModifier) {
        SelectQuery sq = createQuery(whereClausuModifier);

        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(),  paymentRowMapper);
    }

    private SelectQuery createQuery(Consumer<SelectQuery> whereClausuModifier) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select();
        sq.from("platby_placeni");

        whereClausuModifier.accept(sq);
        return sq;
    }
}
