/*
 * Moves a gateway payment to the state the gateway reports, along one of two paths. One takes a
 * result returned through the browser and checks its signature first. The other asks the gateway
 * for the current status by pay id. Both map the gateway status code to a PaymentState and hand it
 * to setNewState. Gateway fields are copied and the payment saved only when that call reports a
 * change. Both methods are synchronized, so the return path and the status path never interleave
 * on one updater instance.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedSubjectUpdater;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.payment.PaymentSaveCommand;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class CsobGwPaymentUpdater implements AuthenticatedSubjectUpdater<CsobGwPayment, Department> {

    /**
     * Checks returned results, maps gateway status codes to payment states and queries the current
     * status.
     */
    @NonNull
    private final CsobGwTemplate csobGwTemplate;

    /**
     * Persists the updated payment, and its return value replaces the local reference.
     */
    @NonNull
    private final Saver<PaymentSaveCommand<CsobGwPayment>, CsobGwPayment> csobGwPaymentSaver;

    /**
     * The check runs before anything touches the payment, so a result that fails it throws
     * AccessDeniedException and leaves the state unchanged.
     */
    public synchronized CsobGwPayment updateResultState(
            CsobGwPayment payment, CsobGwPaymentResponse orderResult, Department currentDepartment, UserAuthentication currentAuth) {

        // Zkontrolujeme, zda návrat z platební brány neobsahuje podvrh
        var resultVerified = csobGwTemplate.verifyOrderResult(orderResult, currentDepartment);
        AccessDeniedException.throwIfNot(resultVerified, "Returned result was not verified", Texts.ofNative("Returned result was not verified"));

        // Stav před aktualizací
        PaymentState oldState = payment.getState();

        // Nový stav
        var newState = csobGwTemplate.mapStatusToState(orderResult.getPaymentStatus());

        // Na konkrétním stavu záleží, co všechno se změní
        boolean stateChanged = payment.setNewState(newState);

        // Only when setNewState reports a change are the result code, message, status, auth code
        // and customer code copied and the payment saved. Otherwise nothing is written.
        if (stateChanged) {
            // Aktualizujeme extended
            payment = payment.withProcessResult(
                    orderResult.getResultCode(), orderResult.getResultMessage(), orderResult.getPaymentStatus(),
                    orderResult.getAuthCode(), orderResult.getCustomerCode());

            // Uložíme nový stav entity
            payment = csobGwPaymentSaver.save(new PaymentSaveCommand<>(payment, currentDepartment, currentAuth));

            // oldState was read before setNewState, so the log shows the transition, for example
            // CREATED changed to PAID.
            log.info("Payment {} state {} changed to {}", payment.getId(), oldState, payment.getState());
        } else {
            log.info("Payment {} state {} unchanged", payment.getId(), payment.getState());
        }

        return payment;
    }

    /**
     * Asks the gateway for the status of the stored payId. The gateway call uses the payment's own
     * department, while the save uses ctx.
     */
    @Override
    public synchronized CsobGwPayment update(CsobGwPayment payment, Department ctx, UserAuthentication currentAuth) {

        // Zjistíme stav
        CsobGwPaymentResponse actPaymentStatus = csobGwTemplate.getPaymentStatus(payment.getPayId(), payment.getDepartment());

        // Nový stav
        var newState = csobGwTemplate.mapStatusToState(actPaymentStatus.getPaymentStatus());

        // Stav před aktualizací
        PaymentState oldState = payment.getState();

        // Na konkrétním stavu záleží, co všechno se změní
        boolean stateChanged = payment.setNewState(newState);

        // withStatusResult records only the result code, message and status. The return path also
        // records the auth and customer codes.
        if (stateChanged) {

            // Aktualizujeme extended
            payment = payment.withStatusResult(
                    actPaymentStatus.getResultCode(), actPaymentStatus.getResultMessage(), actPaymentStatus.getPaymentStatus());

            // Uložíme nový stav entity
            payment = csobGwPaymentSaver.save(new PaymentSaveCommand<>(payment, ctx, currentAuth));

            log.info("Payment {} state {} changed to {}", payment.getId(), oldState, payment.getState());

        } else {
            log.info("Payment {} state {} unchanged", payment.getId(), payment.getState());
        }

        // Returns the saved entity after a change, otherwise the payment exactly as it was passed
        // in.
        return payment;
    }

}
