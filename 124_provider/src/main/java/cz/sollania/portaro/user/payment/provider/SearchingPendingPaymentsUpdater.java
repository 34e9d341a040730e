/*
 * Finds payments still in the CREATED state and runs each one through the state updater so that
 * provider-side changes are picked up. The search returns only ids, limited to the providers
 * gathered by addSupportedProvider. Each id is then loaded and updated on its own against the root
 * department. addSupportedProvider must be called before checkAllPending, otherwise the provider
 * filter is the empty list. A failure on one payment is logged and does not stop the others.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.business.update.SubjectUpdater;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;

import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.PaymentProvider;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class SearchingPendingPaymentsUpdater implements PendingPaymentsUpdater {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Integer> paymentIdSearchLoader;

    @NonNull
    private final ByIdLoadable<Payment, Integer> concretePaymentLoader;

    @NonNull
    private final SubjectUpdater<Payment, Department> paymentStateUpdater;

    @NonNull
    private final Provider<@NonNull Department> rootDepartmentProvider;

    /**
     * Because this final field is initialized here, Lombok's all-args constructor leaves it out
     * and takes only the four fields above.
     */
    @NonNull
    private final List<PaymentProvider> supportedProviders = new ArrayList<>();

    public void addSupportedProvider(PaymentProvider... providers) {
        // List.of throws NullPointerException on a null element. Adding a provider twice keeps
        // both copies.
        supportedProviders.addAll(List.of(providers));
    }

    @Override
    public void checkAllPending() {
        // Only the first page of 200 ids is fetched, so at most 200 payments are checked per call.
        // The window covers payments created at least one day ago (exclusive) and no more than 150
        // days ago (inclusive). For example, on day 200 it includes creation times from day 50 up
        // to, but not including, day 199.
        List<Integer> allPendingPaymentIds = paymentIdSearchLoader.getContent(RangePaging.forFirstPage(200), params -> {
            params.set(PaymentConstants.SearchParams.PAYMENT_STATE, PaymentState.CREATED);
            params.set(PaymentConstants.SearchParams.INCLUSIVE_FROM_CREATION_DATE, Instant.now().minus(150, ChronoUnit.DAYS));
            params.set(PaymentConstants.SearchParams.EXCLUSIVE_TO_CREATION_DATE, Instant.now().minus(1, ChronoUnit.DAYS));
            params.set(PaymentConstants.SearchParams.PROVIDER, supportedProviders);
        });

        log.info("Found {} payments to check if status changed", allPendingPaymentIds.size());

        allPendingPaymentIds.forEach(this::tryUpdateState);
    }

    private void tryUpdateState(Integer paymentId) {
        try {
            Payment payment = concretePaymentLoader.getById(paymentId);

            log.info("Checking status of payment {}", payment);

            // Every payment is updated against the root department, not its own department.
            paymentStateUpdater.update(payment, rootDepartmentProvider.get());
        } catch (Exception e) {
            // Any exception is only logged, so the loop moves on to the next id. SLF4J treats the
            // trailing exception as the throwable and logs its stack trace.
            log.error("Could not update status of payment id {} by {}", paymentId, concretePaymentLoader, e);
        }
    }

}
