package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.user.payment.provider.PaymentStateUpdater;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class CsobGwPaymentUpdater implements PaymentStateUpdater<CsobGwPayment> {

    @NonNull
    private final CsobGwTemplate csobGwTemplate;

    @NonNull
    private final Saver<CsobGwPayment> csobGwPaymentSaver;

    public synchronized CsobGwPayment updateResultState(
            CsobGwPayment payment, CsobGwPaymentResponse orderResult, Department currentDepartment) {

        // Zkontrolujeme, zda návrat z platební brány neobsahuje podvrh
        var resultVerified = csobGwTemplate.verifyOrderResult(orderResult, currentDepartment);
        AccessDeniedException.throwIfNot(resultVerified, "Returned result was not verified", Texts.ofNative("Returned result was not verified"));

        // Stav před aktualizací
        PaymentState oldState = payment.getState();

        // Nový stav
        var newState = csobGwTemplate.mapStatusToState(orderResult.getPaymentStatus());

        // Na konkrétním stavu záleží, co všechno se změní
        boolean stateChanged = payment.setNewState(newState);

        if (stateChanged) {
            // Aktualizujeme extended
            payment = payment.withProcessResult(
                    orderResult.getResultCode(), orderResult.getResultMessage(), orderResult.getPaymentStatus(),
                    orderResult.getAuthCode(), orderResult.getCustomerCode());

            // Uložíme nový stav entity
            csobGwPaymentSaver.save(payment);

            log.info("Payment {} state {} changed to {}", payment.getId(), oldState, payment.getState());
        } else {
            log.info("Payment {} state {} unchanged", payment.getId(), payment.getState());
        }

        return payment;
    }

    @Override
    public synchronized CsobGwPayment updateState(CsobGwPayment payment) {

        // Zjistíme stav
        CsobGwPaymentResponse actPaymentStatus = csobGwTemplate.getPaymentStatus(payment.getPayId(), payment.getRequest().getDepartment());

        // Nový stav
        var newState = csobGwTemplate.mapStatusToState(actPaymentStatus.getPaymentStatus());

        // Stav před aktualizací
        PaymentState oldState = payment.getState();

        // Na konkrétním stavu záleží, co všechno se změní
        boolean stateChanged = payment.setNewState(newState);

        if (stateChanged) {

            // Aktualizujeme extended
            payment = payment.withStatusResult(
                    actPaymentStatus.getResultCode(), actPaymentStatus.getResultMessage(), actPaymentStatus.getPaymentStatus());

            // Uložíme nový stav entity
            csobGwPaymentSaver.save(payment);

            log.info("Payment {} state {} changed to {}", payment.getId(), oldState, payment.getState());

        } else {
            log.info("Payment {} state {} unchanged", payment.getId(), payment.getState());
        }

        return payment;
    }

}
