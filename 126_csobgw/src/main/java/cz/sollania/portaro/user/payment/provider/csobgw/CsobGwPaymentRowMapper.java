/*
 * Maps one joined JDBC row to a CsobGwPayment. The generic payment columns are delegated to the
 * wrapped payment row mapper, and the gateway columns are read by name from the same row. The
 * result is then built by applying the init and process results to a fresh gateway payment.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.payment.Payment;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@RequiredArgsConstructor
public class CsobGwPaymentRowMapper implements RowMapper<CsobGwPayment> {

    @NonNull
    private final RowMapper<Payment> paymentRowMapper;

    @Transactional(readOnly = true)
    @Override
    public CsobGwPayment mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The delegate reads the same ResultSet row, so the query must select both the generic
        // payment columns and the gateway columns.
        Payment payment = paymentRowMapper.mapRow(rs, rowNum);
        String orderNumber = rs.getString("order_number");
        String payId = rs.getString("pay_id");
        // Plain rs.getInt would report SQL NULL as 0, so these nullable codes go through a helper
        // returning Integer.
        Integer initResultCode = DbUtils.getInteger(rs, "init_result_code");
        String initResultMessage = rs.getString("init_result_message");
        Integer processResultCode = DbUtils.getInteger(rs, "process_result_code");
        String processResultMessage = rs.getString("process_result_message");
        Integer paymentStatus = DbUtils.getInteger(rs, "payment_status");
        String authCode = rs.getString("auth_code");
        String customerCode = rs.getString("customer_code");
        // The single payment_status column is given to both the init step and the process step.
        return new CsobGwPayment(payment, orderNumber)
                .withInitResult(
                        payId,
                        initResultCode,
                        initResultMessage,
                        paymentStatus
                )
                .withProcessResult(
                        processResultCode,
                        processResultMessage,
                        paymentStatus,
                        authCode,
                        customerCode
                );
    }

}
