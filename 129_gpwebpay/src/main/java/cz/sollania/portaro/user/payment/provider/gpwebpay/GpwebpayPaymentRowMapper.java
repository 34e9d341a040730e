/*
 * Builds a GpwebpayPayment from one JDBC result row that carries both the base payment columns and
 * the GP webpay columns. The delegate mapper reads the base Payment from the same row first. The
 * GP webpay columns are then read and applied through the short constructor and the fluent result
 * methods.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.payment.Payment;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

import static cz.sollania.portaro.database.DbUtils.getInteger;

@Slf4j
@RequiredArgsConstructor
public class GpwebpayPaymentRowMapper implements RowMapper<GpwebpayPayment> {

    @NonNull
    private final RowMapper<Payment> paymentRowMapper;

    @Override
    @Transactional(readOnly = true)
    public GpwebpayPayment mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        // The delegate mapper gets the same ResultSet and row number, so both mappers read one row
        // and no cursor movement happens here.
        Payment payment = paymentRowMapper.mapRow(rs, rowNum);
        String orderNumber = rs.getString("gpwebpay_order_number");
        String gatewayUrl = rs.getString("gateway_url");
        // The integer columns use getInteger instead of rs.getInt, because rs.getInt returns 0 for
        // an SQL NULL, which would be mistaken for a real code.
        Integer resultPrimaryReturnCode = getInteger(rs, "result_prcode");
        Integer resultSecondaryReturnCode = getInteger(rs, "result_srcode");
        String resultText = rs.getString("result_text");
        Integer soapResultState = getInteger(rs, "soap_result_state");
        String soapResultStatus = rs.getString("soap_result_status");
        String soapResultSubstatus = rs.getString("soap_result_substatus");
        
        // Going through withResult means the result text from the database is normalized by
        // notBlankTrimmedString. The entity converter path keeps it unchanged.
        return new GpwebpayPayment(payment, orderNumber, gatewayUrl)
                .withResult(resultPrimaryReturnCode, resultSecondaryReturnCode, resultText)
                .withSoapResult(soapResultState, soapResultStatus, soapResultSubstatus);
    }
}
