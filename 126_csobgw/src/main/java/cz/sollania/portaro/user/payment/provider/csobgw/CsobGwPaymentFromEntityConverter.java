/*
 * Turns a persisted CSOB gateway row into the domain CsobGwPayment. The linked Payment is loaded
 * by the stored id, and the remaining columns are handed to the constructor in the same order.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.payment.Payment;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class CsobGwPaymentFromEntityConverter implements Converter<CsobGwPaymentEntity, CsobGwPayment> {

    @NonNull
    private final ByIdLoadable<Payment, Integer> concretePaymentLoader;

    @Override
    public CsobGwPayment convert(@NonNull CsobGwPaymentEntity source) {
        // The loader is called once per converted entity, and the nullable gateway fields,
        // including nulls, pass through unchanged.
        return new CsobGwPayment(
                concretePaymentLoader.getById(source.getPaymentId()),
                source.getCsobGwOrderNumber(),
                source.getPayId(),
                source.getInitResultCode(),
                source.getInitResultMessage(),
                source.getProcessResultCode(),
                source.getProcessResultMessage(),
                source.getPaymentStatus(),
                source.getAuthCode(),
                source.getCustomerCode()
        );
    }

}
