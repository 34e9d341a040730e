/*
 * Resolves a provider name to the loader for that provider's payment type through two lookups:
 * name to payment class, then class to loader. Either missing step throws ItemNotFoundException
 * with a message naming what was unknown.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.payment.Payment;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PaymentLoaderProvider {

    /**
     * Values are typed Class<?>, so a mapped class need not be a Payment subtype; such a class
     * then finds no loader in the second map.
     */
    @NonNull
    private final Map<String, Class<?>> providerNamesToPaymentTypes;
    @NonNull
    private final Map<Class<? extends Payment>, ByIdLoadable<? extends Payment, Integer>> paymentTypesToLoaders;

    public ByIdLoadable<? extends Payment, Integer> getByProviderName(@NonNull String providerName) {
        Class<?> desiredPaymentType = providerNamesToPaymentTypes.get(providerName);
        if (desiredPaymentType == null)
            throw new ItemNotFoundException(Class.class, providerName, Texts.ofNative("Cannot find byIdLoader - unknown payment provider " + providerName));

        ByIdLoadable<? extends Payment, Integer> byIdLoadable = paymentTypesToLoaders.get(desiredPaymentType);
        // A name mapped to a class with no registered loader fails here rather than at the first
        // lookup.
        if (byIdLoadable == null)
            throw new ItemNotFoundException(ByIdLoadable.class, desiredPaymentType, Texts.ofNative("Cannot find byIdLoader for provider %s - unknown payment type %s".formatted(providerName, desiredPaymentType)));

        return byIdLoadable;
    }

    @Override
    public String toString() {
        return "PaymentLoaderProvider dispatching to one of %s".formatted(paymentTypesToLoaders.values());
    }

}
