/*
 * Flattens a payment into its entity row. The department, payer and cashier are replaced by their
 * ids, and the provider, the dates and the error are copied as they are.
 */
package cz.sollania.portaro.payment;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class PaymentToEntityConverter implements Converter<Payment, PaymentEntity> {

    @Override
    public PaymentEntity convert(@NonNull Payment payment) {
        return new PaymentEntity(
                payment.getId(),
                payment.getProvider(),
                payment.getDepartment().getId(),
                payment.getPayer().getId(),
                payment.getCashier() == null ? null : payment.getCashier().getId(),
                payment.getCreateDate(),
                payment.getCancelDate(),
                payment.getPayDate(),
                payment.getRefundDate(),
                payment.getTimeoutDate(),
                payment.getError());
    }
}
