/*
 * Adds one payment provider to several shared registries in a single call, so the name lookup,
 * loader lookup, provider list, pending-payment checker, service dispatcher and state-updater
 * dispatcher all learn about it together. The maps, list and dispatchers come in through the
 * constructor and are changed in place, so the maps and list passed in must be mutable. Each
 * register call fills all six in sequence; nothing is removed or checked for duplicates.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.business.update.SubjectClassDispatchingSubjectUpdater;
import cz.sollania.portaro.business.update.SubjectUpdater;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentProvider;
import cz.sollania.portaro.payment.PaymentService;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Registers payment providers with their loaders, services and state updaters.
 */
@AllArgsConstructor
public class PaymentServiceRegistrar
{

    @NonNull
    private final Map<String, Class<?>> providerNamesToPaymentTypes;

    @NonNull
    private final Map<Class<? extends Payment>, ByIdLoadable<? extends Payment, Integer>> paymentTypesToLoaders;

    @NonNull
    private final DispatchingPaymentService dispatchingPaymentService;

    @NonNull
    private final SubjectClassDispatchingSubjectUpdater<Payment, Department> dispatchingPaymentStateUpdater;

    @NonNull
    private final List<PaymentProvider> paymentProviders;

    @NonNull
    private final SearchingPendingPaymentsUpdater pendingPaymentsUpdater;

    public <PAYMENT extends Payment> void register(
        @NonNull String providerName,
        @NonNull Integer order,
        @NonNull Class<PAYMENT> paymentClass,
        @NonNull ContextualProvider<Department, Boolean> enabledProvider,
        @NonNull PaymentProvider provider,
        @NonNull ByIdLoadable<PAYMENT, Integer> loader,
        @NonNull PaymentService service,
        @NonNull SubjectUpdater<PAYMENT, Department> updater)
    {
        // Registering a providerName or paymentClass a second time replaces the earlier map entry,
        // while the provider list and the pending updater each receive the provider again.
        providerNamesToPaymentTypes.put(providerName, paymentClass);
        paymentTypesToLoaders.put(paymentClass, loader);
        this.paymentProviders.add(provider);

        this.pendingPaymentsUpdater.addSupportedProvider(provider);
        // The order value and the department-based enabled check go to the dispatcher unchanged.
        this.dispatchingPaymentService.withConditionalyEnabled(providerName, order, enabledProvider, service);
        this.dispatchingPaymentStateUpdater.withUpdaterFor(paymentClass, updater);
    }

}
