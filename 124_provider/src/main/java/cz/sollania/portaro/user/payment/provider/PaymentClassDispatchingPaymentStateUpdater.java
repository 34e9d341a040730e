/*
 * Routes each payment to the state updater registered for its class; registrations are added with
 * chained withUpdaterFor calls before use.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.payment.Payment;

import java.util.LinkedHashMap;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class PaymentClassDispatchingPaymentStateUpdater implements PaymentStateUpdater<Payment> {

	@NonNull
	private final LinkedHashMap<Class<? extends Payment>, PaymentStateUpdater<? extends Payment>> paymentTypesToUpdaters = new LinkedHashMap<>();

	public <PAYMENT extends Payment> PaymentClassDispatchingPaymentStateUpdater withUpdaterFor(Class<PAYMENT> paymentType, PaymentStateUpdater<PAYMENT> updaterForThatType) {
		paymentTypesToUpdaters.put(paymentType, updaterForThatType);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Payment updateState(Payment payment) {
		// isInstance also matches subclasses; the first match in registration order wins, and no
		// match throws IllegalStateException.
		PaymentStateUpdater<? extends Payment> value = paymentTypesToUpdaters.entrySet().stream()
				.filter(entry -> entry.getKey().isInstance(payment))
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("Cannot find acceptable payment state updater for payment " + payment))
				.getValue();
		// the updater was registered for the payment's class, so it accepts this payment
		return ((PaymentStateUpdater<Payment>) value).updateState(payment);
	}
}
