/*
 * Loads the items of one payment by building a select on platby_placeni_polozky, filtered by
 * fk_platby_placeni, through the injected query factory. It runs that select read-only through the
 * named-parameter JDBC operations, turning each row into a TypedUserAmount with the injected row
 * mapper.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class SpringDbPaymentItemLoader implements PaymentItemLoader
{
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final RowMapper<TypedUserAmount> typedUserAmountRowMapper;

    @Override
    @Transactional(readOnly = true)
    public List<TypedUserAmount> getAllByPaymentId(int paymentId)
    {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("platby_placeni_polozky")
                .where().eq("fk_platby_placeni", paymentId);

        // A payment id with no matching rows gives an empty list, not an exception.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), typedUserAmountRowMapper);
    }
}
