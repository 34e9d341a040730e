/*
 * Turns a GpwebpayPaymentEntity into a GpwebpayPayment. It loads the base Payment by the entity's
 * id and copies every stored column into the full constructor.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.payment.Payment;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class GpwebpayPaymentFromEntityConverter implements Converter<GpwebpayPaymentEntity, GpwebpayPayment> {
    
    @NonNull
    private final ByIdLoadable<Payment, Integer> concretePaymentLoader;
    
    @Override
    public GpwebpayPayment convert(@NonNull GpwebpayPaymentEntity source) {
        // Each conversion performs one Payment load by id. The full constructor is used, so the
        // stored result text is kept exactly as read, without the trimming that withResult
        // applies.
        return new GpwebpayPayment(concretePaymentLoader.getById(source.getId()), source.getGpwebpayOrderNumber(),
                source.getGatewayUrl(), source.getResultPrimaryReturnCode(), source.getResultSecondaryReturnCode(),
                source.getResultText(), source.getSoapResultState(), source.getSoapResultStatus(), source.getSoapResultSubstatus());
    }
}
