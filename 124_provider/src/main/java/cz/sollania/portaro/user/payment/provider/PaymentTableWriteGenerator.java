/*
 * Converts a Payment into the list of upsert writes that store it: first one for the payment row
 * in platby_placeni, then one per item in platby_placeni_polozky. The payer must be set and
 * evided, or Assert throws IllegalArgumentException before any write is built. Item writes locate
 * their parent through a referring column to id_platby_placeni, and the payment write comes first
 * in the list. A payment with no items produces a single write.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.payment.Payment;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.util.Assert;

import static java.lang.String.format;

@NoArgsConstructor(access = AccessLevel.PUBLIC)
public class PaymentTableWriteGenerator implements TableWriteGenerator<Payment> {

    @Override
    public List<TableWrite> generateWrites(Payment payment) {
        // This null check must run first, because the next line calls isEvided on the payer.
        Assert.notNull(payment.getPayer(), "Payment initiator must be set");
        // The message is formatted on every call, even when the check passes.
        Assert.isTrue(payment.getPayer().isEvided(), format("Payment initiator must be evided user, but is %s", payment.getPayer()));

        List<TableWrite> tableWrites = new ArrayList<>();

        // The row is keyed by the payment and its department. The payer, cashier, provider,
        // timestamps and error are the updated columns.
        TableWrite tableWrite = TableWrite.createUpsert("platby_placeni")
                .addWhereCol("id_platby_placeni", payment)
                .addWhereCol("fk_pujc", payment.getDepartment())
                .addCol("fk_uziv_platce", payment.getPayer())
                .addCol("fk_uziv", payment.getCashier())
                .addCol("provider", payment.getProvider())
                .addDateCol("cas_vytvoreni", payment.getCreateDate(), true)
                .addDateCol("cas_zruseni", payment.getCancelDate(), true)
                .addDateCol("cas_zaplaceni", payment.getPayDate(), true)
                .addDateCol("cas_refundace", payment.getRefundDate(), true)
                .addDateCol("cas_vyprseni", payment.getTimeoutDate(), true)
                .addCol("chyba", payment.getError());
        tableWrites.add(tableWrite);

        payment.getItems()
                .stream()
                .map(amount -> TableWrite.createUpsert("platby_placeni_polozky")
                        .addReferringWhereCol("fk_platby_placeni", "platby_placeni", "id_platby_placeni")
                        .addWhereCol("fk_popl", amount.getType())
                        .addWhereCol("fk_uziv_vlastnik", amount.getOwner())
                        .addCol("castka", amount.getSum()))
                .forEach(tableWrites::add);

        return tableWrites;
    }

}
