/*
 * Loads a gateway payment by joining the general payment table with its gateway-specific table and
 * mapping a single row into a GpwebpayPayment. Both public lookups go through findOne, which
 * builds the same select and join and lets the caller add only the WHERE condition. The class is
 * its own row mapper: it passes the general columns to the injected Payment mapper, then reads the
 * gateway columns from the same row.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.database.QueryUtils;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor
public class SpringDbGpwebpayPaymentLoader implements GpwebpayPaymentLoader, RowMapper<GpwebpayPayment> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final RowMapper<Payment> paymentRowMapper;

    @Override
    public GpwebpayPayment getById(@NonNull final Integer id) {
        // Filters on the foreign key in the gateway table, which the join equates with
        // id_platby_placeni, so the id given is the general payment id.
        return findOne(sq -> sq.where().eq("fk_platby_placeni", id));
    }

    @Override
    public GpwebpayPayment getByGpwebpayOrderNumber(final String gpwebpayOrderNumber) {
        return findOne(sq -> sq.where().eq("gpwebpay_order_number", gpwebpayOrderNumber));
    }

    private GpwebpayPayment findOne(Consumer<SelectQuery> whereClauseModifier) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(QueryUtils.WHOLE("platby_placeni"), QueryUtils.WHOLE("platby_placeni_gpwebpay"));
        sq.from("platby_placeni");
        sq.joins().add("platby_placeni_gpwebpay", QueryUtils.COLSEQ(QueryUtils.TC("platby_placeni", "id_platby_placeni"), QueryUtils.TC("platby_placeni_gpwebpay", "fk_platby_placeni")));
        // The modifier runs after the join is set up, so its condition may refer to columns of
        // either table.
        whereClauseModifier.accept(sq);

        // queryForObject expects exactly one row: no match throws EmptyResultDataAccessException
        // and several matches throw IncorrectResultSizeDataAccessException, so neither lookup
        // returns null for a missing payment.
        return jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public GpwebpayPayment mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        // The general mapper reads the same row first, so it must tolerate the extra gateway
        // columns in the joined result.
        final Payment payment =  paymentRowMapper.mapRow(rs, rowNum);
        final String orderNumber = rs.getString("gpwebpay_order_number");
        final String gatewayUrl = rs.getString("gateway_url");
        final Integer resultPrimaryReturnCode = DbUtils.getInteger(rs, "result_prcode");
        final Integer resultSecondaryReturnCode = DbUtils.getInteger(rs, "result_srcode");
        final String resultText = rs.getString("result_text");
        final Integer soapResultState = DbUtils.getInteger(rs, "soap_result_state");
        final String soapResultStatus = rs.getString("soap_result_status");
        final String soapResultSubstatus = rs.getString("soap_result_substatus");

        // The constructor takes only the payment, order number and gateway URL; the result codes
        // and SOAP status are applied afterwards through the two with-calls, in this order.
        return new GpwebpayPayment(payment, orderNumber, gatewayUrl).withResult(resultPrimaryReturnCode, resultSecondaryReturnCode, resultText).withSoapResult(soapResultState, soapResultStatus, soapResultSubstatus);
    }
}
