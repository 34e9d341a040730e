/*
 * Routes pay commands to one of several registered payment services keyed by provider name, each
 * with an order and a per-department enabled check. Services are registered fluently through the
 * with methods into a shared mutable map before use, and registering the same name again replaces
 * the earlier entry. pay resolves a service, first by exact name and then by type match, wraps the
 * command with the resolved name and delegates. getAllEnabled lists the names enabled for a
 * department in their configured order.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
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

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@NoArgsConstructor
public class DispatchingPaymentService implements PaymentService {

    /**
     * Keyed by provider name; being a HashMap, its iteration order in the type-match fallback is
     * unspecified.
     */
    @NonNull
    private final Map<String, EnablableOrderedPaymentService> providers = new HashMap<>();

    /**
     * Registers a service whose enabled check ignores the department and always yields true.
     */
    public DispatchingPaymentService withAlwaysEnabled(String providerName, Integer order, PaymentService service) {
        return withConditionalyEnabled(providerName, order, ContextIgnoringContextualProvider.of(true), service);
    }

    public DispatchingPaymentService withConditionalyEnabled(String providerName, Integer order, ContextualProvider<Department, Boolean> enabledProvider, PaymentService service) {
        providers.put(providerName, new EnablableOrderedPaymentService(providerName, order, enabledProvider, service));
        return this;
    }

    /**
     * Filters by each service's enabled check for the department, then sorts by the order value
     * via Ordered.COMPARATOR, so the result follows neither registration nor map order.
     */
    public List<String> getAllEnabled(@NonNull Department currentDepartment) {
        return providers.values().stream()
                .filter(enablableOrderedPaymentService -> enablableOrderedPaymentService.isEnabled(currentDepartment))
                .sorted(Ordered.COMPARATOR)
                .map(EnablableOrderedPaymentService::getProviderName)
                .toList();
    }

    @Override
    public ActionResponse pay(@NonNull PayCommand command) {
        EnablableOrderedPaymentService paymentService = getEnabledServiceByType(command.provider(), command.department());
        // Wraps the command with the resolved provider name, which can differ from the requested
        // one when the fallback type match picked the service.
        command = new CorrectedProviderPayCommand(command, paymentService.getProviderName());
        return paymentService.pay(command);
    }

    private EnablableOrderedPaymentService getEnabledServiceByType(@NonNull String requestedType, @NonNull Department department) {
        EnablableOrderedPaymentService serviceByName = providers.get(requestedType);
        if (serviceByName != null) {
            // An exact name match that is disabled for the department throws
            // FeatureNotEnabledException instead of falling through to the type match.
            FeatureNotEnabledException.throwIfNot(serviceByName.isEnabled(department),
                    requestedType,
                    Texts.ofNative("Payment provider %s is not supported/enabled, contact library administrator".formatted(requestedType)));
            return serviceByName;
        }

        // Fallback returns the first enabled provider whose key PaymentUtil.isOfType matches the
        // requested type; with several matches the pick depends on map iteration order, not on the
        // order field.
        for (Map.Entry<String, EnablableOrderedPaymentService> entry : providers.entrySet()) {
            String providerKey = entry.getKey();
            EnablableOrderedPaymentService serviceByType = entry.getValue();
            if (PaymentUtil.isOfType(providerKey, requestedType) && serviceByType.isEnabled(department))
                return serviceByType;
        }
        // Reached when no exact name exists and no enabled provider matches the type.
        throw new UnsupportedOperationException("Payment provider %s is not supported/enabled, contact library administrator".formatted(requestedType));
    }

    @RequiredArgsConstructor
    private static class EnablableOrderedPaymentService implements PaymentService, Ordered {

        @NonNull
        @Getter
        private final String providerName;
        @NonNull
        @Getter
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
