/*
 * Copies a gateway payment's id, gateway order number, gateway URL, redirect result codes and
 * text, and SOAP status fields into a persistence entity, one field at a time and without changing
 * any value.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class GpwebpayPaymentToEntityConverter implements Converter<GpwebpayPayment, GpwebpayPaymentEntity> {

    @Override
    public GpwebpayPaymentEntity convert(@NonNull GpwebpayPayment source) {
        // Arguments are positional, so reordering them here or in the entity constructor would
        // swap values of the same type, such as the two return codes.
        return new GpwebpayPaymentEntity(source.getId(), source.getGpwebpayOrderNumber(), source.getGatewayUrl(),
                source.getResultPrimaryReturnCode(), source.getResultSecondaryReturnCode(), source.getResultText(),
                source.getSoapResultState(), source.getSoapResultStatus(), source.getSoapResultSubstatus()
        );
    }
}
