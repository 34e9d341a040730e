/*
 * Maps one result row to a gateway payment. The wrapped mapper reads the core payment columns from
 * the same row, and then the gateway id is taken from the gopay_payment_id column.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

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
public class GopayPaymentRowMapper implements RowMapper<GopayPayment> {

    @NonNull
    private final RowMapper<Payment> paymentRowMapper;

    @Override
    @Transactional(readOnly = true)
    public GopayPayment mapRow(ResultSet rs, int rowNum) throws SQLException {
        Payment payment = paymentRowMapper.mapRow(rs, rowNum);

        // JDBC getLong returns 0 for a SQL NULL, so a row without a gateway id maps to id 0
        // instead of failing.
        long gopayPaymentId = rs.getLong("gopay_payment_id");

        return new GopayPayment(payment, gopayPaymentId);
    }

}
