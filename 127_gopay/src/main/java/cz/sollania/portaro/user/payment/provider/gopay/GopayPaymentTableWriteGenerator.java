/*
 * Builds the database writes that save a GopayPayment. It takes the generic payment writes from
 * the injected generator, then adds an upsert that stores the GoPay payment id in a separate
 * linked table.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.payment.Payment;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties("paymentTableWriteGenerator"))
public class GopayPaymentTableWriteGenerator implements TableWriteGenerator<GopayPayment> {

    @NonNull private final TableWriteGenerator<Payment> paymentTableWriteGenerator;

    @Override
    public List<TableWrite> generateWrites(GopayPayment p) {
        List<TableWrite> paymentSaveTableWrite = paymentTableWriteGenerator.generateWrites(p);
        // The upsert is keyed by a reference to the id of the platby_placeni row, not by a literal
        // value, and the returned list places it after the base payment writes.
        TableWrite gopayPaymentSaveTableWrite = TableWrite.createUpsert("platby_placeni_gopay")
                .addReferringWhereCol("fk_platby_placeni", "platby_placeni", "id_platby_placeni")
                .addCol("gopay_payment_id", p.getGopayPaymentId());
        return ListUtil.createNewListAppending(paymentSaveTableWrite, gopayPaymentSaveTableWrite);
    }

}
