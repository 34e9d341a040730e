/*
 * Reads a single gateway payment record by joining the general payment table platby_placeni with
 * its gateway extension table platby_placeni_csobgw. Both public lookups pass only a WHERE
 * condition to findOne, which builds the shared select, join and parameters, runs the query
 * through Spring JDBC and hands the row back to this class's own mapRow. mapRow lets the injected
 * payment row mapper read the common columns and then layers the init and process results on top.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.database.QueryUtils;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbCsobGwPaymentLoader implements CsobGwPaymentLoader, RowMapper<CsobGwPayment> {
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final RowMapper<Payment> paymentRowMapper;

    @Override
    public CsobGwPayment getById(@NonNull Integer id) {
        // Filters on the join column, which equals id_platby_placeni, so the id given here is the
        // general payment's id.
        return findOne(sq -> sq.where().eq("fk_platby_placeni", id));
    }

    @Override
    public CsobGwPayment getByCsobGwPayId(String csobGwPayId) {
        return findOne(sq -> sq.where().eq("pay_id", csobGwPayId));
    }

    /**
     * The consumer runs after SELECT, FROM and JOIN are set, so it only adds conditions;
     * queryForObject throws when the query yields no row or more than one, rather than returning
     * null.
     */
    private CsobGwPayment findOne(Consumer<SelectQuery> whereClauseModifier) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(QueryUtils.WHOLE("platby_placeni"), QueryUtils.WHOLE("platby_placeni_csobgw"));
        sq.from("platby_placeni");
        sq.joins().add("platby_placeni_csobgw", QueryUtils.COLSEQ(
                QueryUtils.TC("platby_placeni", "id_platby_placeni"),
                QueryUtils.TC("platby_placeni_csobgw", "fk_platby_placeni")
        ));
        whereClauseModifier.accept(sq);

        return jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public CsobGwPayment mapRow(ResultSet rs, int rowNum) throws SQLException {
        Payment payment = paymentRowMapper.mapRow(rs, rowNum);
        String orderNumber = rs.getString("order_number");
        String payId = rs.getString("pay_id");
        Integer initResultCode = DbUtils.getInteger(rs, "init_result_code");
        String initResultMessage = rs.getString("init_result_message");
        Integer processResultCode = DbUtils.getInteger(rs, "process_result_code");
        String processResultMessage = rs.getString("process_result_message");
        Integer paymentStatus = DbUtils.getInteger(rs, "payment_status");
        String authCode = rs.getString("auth_code");
        String customerCode = rs.getString("customer_code");

        // paymentStatus is handed to both the init and the process result, so both carry the same
        // stored status.
        return new CsobGwPayment(payment, orderNumber)
                .withInitResult(payId, initResultCode, initResultMessage, paymentStatus)
                .withProcessResult(processResultCode, processResultMessage, paymentStatus, authCode, customerCode);
    }
}
