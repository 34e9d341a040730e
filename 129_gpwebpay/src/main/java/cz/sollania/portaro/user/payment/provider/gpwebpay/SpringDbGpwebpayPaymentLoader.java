/*
 * Loads one GP webpay payment by joining the generic payment table with its gateway-specific table
 * and mapping the row. Both public lookups hand a private builder a callback that adds only the
 * filter. The builder sets the select, from and join, applies the callback, then runs the query
 * through the named-parameter JDBC template.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class SpringDbGpwebpayPaymentLoader implements GpwebpayPaymentLoader {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final RowMapper<GpwebpayPayment> gpwebpayPaymentRowMapper;

    @Transactional(readOnly = true)
    @Override
    public GpwebpayPayment getById(@NonNull Integer id) {
        // Filters on the gateway table's foreign key, which the join equates with the base payment
        // id.
        return findOne(sq -> sq.where().eq("fk_platby_placeni", id));
    }

    @Transactional(readOnly = true)
    @Override
    public GpwebpayPayment getByGpwebpayOrderNumber(@NonNull String gpwebpayOrderNumber) {
        return findOne(sq -> sq.where().eq("gpwebpay_order_number", gpwebpayOrderNumber));
    }

    private GpwebpayPayment findOne(Consumer<SelectQuery> whereClauseModifier) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                QueryUtils.WHOLE("platby_placeni"),
                QueryUtils.WHOLE("platby_placeni_gpwebpay")
        );
        sq.from("platby_placeni");
        // Joins on the base id matching the gateway row's foreign key, pairing each payment with
        // its gateway data.
        sq.joins().add(
                "platby_placeni_gpwebpay",
                QueryUtils.COLSEQ(
                        QueryUtils.TC("platby_placeni", "id_platby_placeni"),
                        QueryUtils.TC("platby_placeni_gpwebpay", "fk_platby_placeni")
                )
        );
        // Runs after select, from and join are set, so callers add only conditions.
        whereClauseModifier.accept(sq);

        // Spring's queryForObject throws, rather than returning null, when no row or more than one
        // row matches.
        return jdbcTemplate.queryForObject(
                sq.getSql(),
                sq.getParamMap(),
                gpwebpayPaymentRowMapper
        );
    }

}
