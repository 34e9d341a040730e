/*
 * Moves a stored gateway payment to a new state, taking that state from one of two sources: the
 * signed result the gateway returns on redirect (refreshState) or a SOAP status query (update).
 * Each path maps the gateway's codes to a PaymentState and asks the payment through setNewState
 * whether the state changed. Only on a change does it record the raw gateway values and save
 * through the saver. Both public methods are synchronized on the updater instance, so calls
 * through one updater run one at a time.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedSubjectUpdater;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PaymentSaveCommand;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.response.PaymentStatusResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
@Slf4j
public class GpwebpayPaymentUpdater implements AuthenticatedSubjectUpdater<GpwebpayPayment, Department> {

    @NonNull private final Saver<PaymentSaveCommand<GpwebpayPayment>, GpwebpayPayment> gpwebpayPaymentSaver;
    @NonNull private final GpwebpayTemplate template;
    @NonNull private final TransactionTemplate transactionTemplate;

    /**
     * The signature check runs first and throws AccessDeniedException when it fails, so an
     * unverified result never reaches the state logic or the saver.
     */
    public synchronized GpwebpayPayment refreshState(@NonNull GpwebpayPayment payment, @NonNull GpwebpayPaymentOrderResult orderResult, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {

        return transactionTemplate.execute(status -> {
            boolean resultVerified = template.verifyOrderResult(orderResult);
            AccessDeniedException.throwIfNot(resultVerified, "Returned result was not verified", Texts.ofNative("Returned result was not verified"));
            PaymentState oldState = payment.getState();
            // a duplicate order number refuses only a second creation of this order (its gateway page opened again): it tells nothing of the order, which keeps its state
            PaymentState newState = PrimaryReturnCode.getByNumber(orderResult.getPrimaryReturnCode()) == PrimaryReturnCode.DUPLICATE_ORDER_NUMBER ? oldState : mapOrderResultToState(orderResult);
            // Only a true result from setNewState leads to storing the return codes and saving;
            // otherwise the payment is returned without a save.
            boolean stateChanged = payment.setNewState(newState);
            GpwebpayPayment updatedPayment = payment;
            if (stateChanged) {
                // The result fields are taken from withResult's return value, that object is
                // passed to the saver, and the instance the saver returns is what the method
                // returns.
                updatedPayment = payment.withResult(orderResult.getPrimaryReturnCode(), orderResult.getSecondaryReturnCode(), orderResult.getResultString());
                updatedPayment = gpwebpayPaymentSaver.save(new PaymentSaveCommand<>(updatedPayment, ctx, currentAuth));
                log.info("Payment {} state {} changed to {}", updatedPayment.getId(), oldState, updatedPayment.getState());
            } else {
                log.info("Payment {} state {} unchanged", updatedPayment.getId(), updatedPayment.getState());
            }
            return updatedPayment;
        });
    }

    /**
     * Only OK yields PAID and SESSION_EXPIRED yields TIMEOUTED; CARDHOLDER_CANCELLED_PAYMENT and
     * every code not listed map to CANCELED.
     */
    private PaymentState mapOrderResultToState(GpwebpayPaymentOrderResult orderResult) {

        Integer primaryCodeNumber = orderResult.getPrimaryReturnCode();
        PrimaryReturnCode primaryCode = PrimaryReturnCode.getByNumber(primaryCodeNumber);
        PaymentState state;
        switch (primaryCode) {
            case OK -> state = PaymentState.PAID;
            case SESSION_EXPIRED -> state = PaymentState.TIMEOUTED;
            case CARDHOLDER_CANCELLED_PAYMENT -> state = PaymentState.CANCELED;
            default -> state = PaymentState.CANCELED;
        }
        return state;
    }

    @Override
    @NonNull
    public synchronized GpwebpayPayment update(@NonNull GpwebpayPayment payment, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {

        // The status is queried by the gateway order number stored when the payment was created,
        // and the payment's own department selects the merchant number and bank code.
        PaymentStatusResponse paymentStatus = template.getPaymentStatus(payment.getGpwebpayOrderNumber(), payment.getDepartment());
        PaymentState newState = mapStatusResponseToState(paymentStatus);
        PaymentState oldState = payment.getState();
        boolean stateChanged = payment.setNewState(newState);
        if (stateChanged) {
            payment.withSoapResult(paymentStatus.getState(), paymentStatus.getStatus(), paymentStatus.getSubStatus());
            payment = gpwebpayPaymentSaver.save(new PaymentSaveCommand<>(payment, ctx, currentAuth));
            log.info("Payment {} state {} changed to {}", payment.getId(), oldState, payment.getState());
        } else {
            log.info("Payment {} state {} unchanged", payment.getId(), payment.getState());
        }
        return payment;
    }

    /**
     * CAPTURED maps to PAID. UNPAID with substatus CANCELED, TECHNICAL_PROBLEM, FRAUD or DECLINED
     * maps to CANCELED, and UNPAID with any other substatus, PGW_PAGE included, maps to CREATED.
     * Any other status throws UnsupportedOperationException, which stops update before anything is
     * saved. A null status, or a null substatus under UNPAID, throws NullPointerException from the
     * string switch.
     */
    private PaymentState mapStatusResponseToState(PaymentStatusResponse paymentStatus) {
        // The numeric state is read only for the exception message.
        Integer state = paymentStatus.getState();
        String status = paymentStatus.getStatus();
        String subStatus = paymentStatus.getSubStatus();
        PaymentState paymentState;
        switch (status) {
            case "CAPTURED" -> {
                paymentState = PaymentState.PAID;
            }
            case "UNPAID" -> {
                switch (subStatus) {
                    case "CANCELED", "TECHNICAL_PROBLEM", "FRAUD", "DECLINED" -> {
                        paymentState = PaymentState.CANCELED;
                    }
                    case "PGW_PAGE" -> {
                        paymentState = PaymentState.CREATED;
                    }
                    default -> {
                        paymentState = PaymentState.CREATED;
                    }
                }
            }
            default -> {
                throw new UnsupportedOperationException("Unknown gpwebpay soap payment state %s, status %s, substatus %s".formatted(
                        state, status, subStatus));
            }
        }
        return paymentState;
    }
}
