/*
 * Keeps payment services keyed by provider name, each with an order and a per-department enabled
 * check, and forwards a pay command to a matching enabled one. Lookup tries the exact name first,
 * then falls back to PaymentUtil.isOfType matching against the keys. The chosen service's name
 * then replaces the command's provider. getAllEnabled lists the names enabled for a department in
 * order. Services are registered with the chained with... methods before use.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.FeatureNotEnabledException;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.CorrectedProviderPayCommand;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.PaymentUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class DispatchingPaymentService implements PaymentService {

	@NonNull
	private final Map<String, EnablableOrderedPaymentService> providers = new HashMap<>();

	public DispatchingPaymentService withAlwaysEnabled(String providerName, Integer order, PaymentService service) {
		// Uses a provider that ignores the department and returns TRUE, so the service counts as
		// enabled everywhere.
		return withConditionalyEnabled(providerName, order, ContextIgnoringContextualProvider.of(Boolean.TRUE), service);
	}

	public DispatchingPaymentService withConditionalyEnabled(String providerName, Integer order, ContextualProvider<Department, Boolean> enabledProvider, PaymentService service) {
		providers.put(providerName, new EnablableOrderedPaymentService(providerName, order, enabledProvider, service));
		return this;
	}

	public List<String> getAllEnabled(@NonNull Department currentDepartment) {
		// Each provider's enabled check runs for the given department, and the remaining providers
		// are sorted by their order through Ordered.COMPARATOR.
		return providers.values().stream()
				.filter(enablableOrderedPaymentService -> enablableOrderedPaymentService.isEnabled(currentDepartment))
				.sorted(Ordered.COMPARATOR)
				.map(EnablableOrderedPaymentService::getProviderName)
				.toList();
	}

	@Override
	public ActionResponse pay(@NonNull PayCommand command) {
		EnablableOrderedPaymentService paymentService = getEnabledServiceByType(command.getProvider(), command.getDepartment());
		//in case provider was changed to one with different name
		command = new CorrectedProviderPayCommand(command, paymentService.getProviderName());
		return paymentService.pay(command);
	}

	private EnablableOrderedPaymentService getEnabledServiceByType(@NonNull String requestedType, @NonNull Department department) {
		//first try requestedName as exact provider name
		EnablableOrderedPaymentService serviceByName = providers.get(requestedType);
		// A disabled exact match throws FeatureNotEnabledException instead of falling through to
		// type matching.
		if (serviceByName != null) {
			FeatureNotEnabledException.throwIfNot(serviceByName.isEnabled(department), requestedType,
					Texts.ofNative("Payment provider %s is not supported/enabled, contact library administrator".formatted(requestedType))
			);
			return serviceByName;
		}

		//then fallback to type name matching
		for (var entry : providers.entrySet()) {
			String providerKey = entry.getKey();
			EnablableOrderedPaymentService serviceByType = entry.getValue();
			// Disabled type matches are skipped; the first enabled match in the HashMap's
			// iteration order is returned, so with several matches the choice is not fixed by
			// registration order.
			if (PaymentUtil.isOfType(providerKey, requestedType) && serviceByType.isEnabled(department)) {
				return serviceByType;
			}
		}
		// When no exact name and no enabled type match are found, this throws
		// UnsupportedOperationException, a different exception than the one for a disabled exact
		// match.
		throw new UnsupportedOperationException("Payment provider %s is not supported/enabled, contact library administrator".formatted(requestedType));
	}

	@AllArgsConstructor
	private static class EnablableOrderedPaymentService implements PaymentService, Ordered {

		@Getter
		@NonNull
		private final String providerName;

		@Getter
		@NonNull
		private final Integer order;

		@NonNull
		private final ContextualProvider<Department, Boolean> enabledProvider;

		@NonNull
		private final PaymentService service;

		public boolean isEnabled(Department department) {
			return enabledProvider.getOn(department);
		}

		@Override
		public ActionResponse pay(@NonNull PayCommand command) {
			return service.pay(command);
		}
	}
}
