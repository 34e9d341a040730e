/*
 * Builds the database writes that persist a gateway payment. First come the generic payment writes
 * from the injected generator, then one upsert into the gateway table with the gateway's order
 * number, pay id, result codes and messages, status and auth data.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.payment.Payment;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CsobGwPaymentTableWriteGenerator implements TableWriteGenerator<CsobGwPayment> {

    @NonNull
    private final TableWriteGenerator<Payment> paymentTableWriteGenerator;

    @Override
    public List<TableWrite> generateWrites(CsobGwPayment csobGwPayment) {
        // The gateway payment is passed on as a plain Payment, so the base generator produces the
        // writes for the common payment columns.
        List<TableWrite> paymentSaveTableWrite = paymentTableWriteGenerator.generateWrites(csobGwPayment);
        // The row is keyed by the payment's internal id, and fk_platby_placeni refers to
        // id_platby_placeni of platby_placeni instead of taking a value from the payment. Both
        // result messages are cut to at most 500 characters.
        TableWrite csobGwPaymentSaveTableWrite = TableWrite
                .createUpsert("platby_placeni_csobgw")
                .addCol("id", csobGwPayment.getInternalId())
                .addReferringWhereCol("fk_platby_placeni", "platby_placeni", "id_platby_placeni")
                .addCol("order_number", csobGwPayment.getCsobGwOrderNumber())
                .addCol("pay_id", csobGwPayment.getPayId())
                .addCol("init_result_code", csobGwPayment.getInitResultCode())
                .addCol("init_result_message", StringUtil.limitChars(csobGwPayment.getInitResultMessage(), 500, true))
                .addCol("process_result_code", csobGwPayment.getProcessResultCode())
                .addCol("process_result_message", StringUtil.limitChars(csobGwPayment.getProcessResultMessage(), 500, true))
                .addCol("payment_status", csobGwPayment.getPaymentStatus())
                .addCol("auth_code", csobGwPayment.getAuthCode())
                .addCol("customer_code", csobGwPayment.getCustomerCode());
        // Returns a new list with the base writes first and this upsert last, so the rows it
        // refers to stay ahead of it.
        return ListUtil.createNewListAppending(paymentSaveTableWrite, csobGwPaymentSaveTableWrite);
    }
}
