/*
 * Rebuilds a gateway payment from its stored entity by loading the core payment under the entity's
 * id and pairing it with the stored gateway id. It is the inverse of
 * GopayPaymentToEntityConverter, because both use the same id for the core payment and the gateway
 * record.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.payment.Payment;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class GopayPaymentFromEntityConverter implements Converter<GopayPaymentEntity, GopayPayment> {

    @NonNull
    private final ByIdLoadable<Payment, Integer> concretePaymentLoader;

    @Override
    public GopayPayment convert(@NonNull GopayPaymentEntity source) {
        return new GopayPayment(concretePaymentLoader.getById(source.getId()), source.getGopayPaymentId());
    }

}
