/*
 * Copies a CsobGwPayment's fields one to one, in constructor order, into a new
 * CsobGwPaymentEntity, so Spring's Converter machinery can turn one into the other.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class CsobGwPaymentToEntityConverter implements Converter<CsobGwPayment, CsobGwPaymentEntity> {

    /**
     * Lombok's NonNull makes a null source throw NullPointerException before any field is read.
     */
    @Override
    public CsobGwPaymentEntity convert(final @NonNull CsobGwPayment source) {
        // The payment id fills both of the first two constructor arguments.
        return new CsobGwPaymentEntity(
                source.getId(),
                source.getId(),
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
