/*
 * Builds the database writes that save a GP webpay payment. The wrapped generic generator's writes
 * for the base payment come first. One upsert into platby_placeni_gpwebpay is then appended; its
 * where column refers to id_platby_placeni of platby_placeni, and it stores the gateway order
 * number, redirect URL, result codes and SOAP status fields.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.payment.Payment;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties("paymentTableWriteGenerator"))
public class GpwebpayPaymentTableWriteGenerator implements TableWriteGenerator<GpwebpayPayment> {

    @NonNull
    private final TableWriteGenerator<Payment> paymentTableWriteGenerator;

    @Override
    public List<TableWrite> generateWrites(GpwebpayPayment p) {
        // The base payment writes keep their order and stay ahead of the gateway row, which refers
        // to the base payment row.
        List<TableWrite> paymentSaveTableWrite = paymentTableWriteGenerator.generateWrites(p);

        // Free-text values go through limitChars with caps of 2000 (URL), 250 (result text) and
        // 121 (SOAP status and substatus) characters.
        TableWrite gopayPaymentSaveTableWrite = TableWrite.createUpsert("platby_placeni_gpwebpay")
                .addReferringWhereCol("fk_platby_placeni", "platby_placeni", "id_platby_placeni")
                .addCol("gpwebpay_order_number", p.getGpwebpayOrderNumber())
                .addCol("gateway_url", StringUtil.limitChars(p.getGatewayUrl(), 2000, true))
                .addCol("result_prcode", p.getResultPrimaryReturnCode())
                .addCol("result_srcode", p.getResultSecondaryReturnCode())
                .addCol("result_text", StringUtil.limitChars(p.getResultText(), 250, true))

                .addCol("soap_result_state", p.getSoapResultState())
                .addCol("soap_result_status", StringUtil.limitChars(p.getSoapResultStatus(), 121, true))
                .addCol("soap_result_substatus", StringUtil.limitChars(p.getSoapResultSubstatus(), 121, true))

                ;

        // Produces a new list rather than adding to the one the wrapped generator returned.
        return ListUtil.createNewListAppending(paymentSaveTableWrite, gopayPaymentSaveTableWrite);
    }

}
