/*
 * Loads a payment in two passes: a generic loader reads the base record to learn its provider
 * name, then the loader registered for that provider reloads the same id, so callers get the
 * provider-specific payment object.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.payment.Payment;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DispatchingPaymentLoader implements ByIdLoadable<Payment, Integer> {

    @NonNull
    private final ByIdLoadable<Payment, Integer> purePaymentLoader;
    @NonNull
    private final PaymentLoaderProvider paymentLoaderProvider;

    @Override
    public Payment getById(@NonNull Integer id) {
        Payment purePayment = purePaymentLoader.getById(id);
        // An unknown provider name, or one without a registered loader, fails here with
        // ItemNotFoundException from PaymentLoaderProvider.
        ByIdLoadable<? extends Payment, Integer> concretePaymentLoader = paymentLoaderProvider.getByProviderName(purePayment.getProvider());
        return concretePaymentLoader.getById(id);
    }

    @Override
    public String toString() {
        return "DispatchingPaymentLoader to %s".formatted(paymentLoaderProvider);
    }

}
