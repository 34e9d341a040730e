/*
 * Moves a stored GP webpay payment to a new state by one of two routes. refreshState takes a
 * result handed back by the gateway, verifies it through the template and maps its primary return
 * code. updateState queries the gateway's payment status over SOAP and maps status and substatus.
 * In both routes the payment is saved, and result details are recorded, only when setNewState
 * reports a change, so a repeated identical result causes no write. Both methods are synchronized
 * on this updater, so calls for all payments run one at a time.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.user.payment.provider.PaymentStateUpdater;
import cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.response.PaymentStatusResponse;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"gpwebpayPaymentSaver", "template"}))
public class GpwebpayPaymentUpdater implements PaymentStateUpdater<GpwebpayPayment> {

    @NonNull
    private final Saver<GpwebpayPayment> gpwebpayPaymentSaver;
    @NonNull
    private final GpwebpayTemplate template;


    public synchronized GpwebpayPayment refreshState(GpwebpayPayment payment, GpwebpayPaymentOrderResult orderResult) {
        boolean resultVerified = template.verifyOrderResult(orderResult);
        // An unverified result throws AccessDeniedException before the payment is read or changed.
        AccessDeniedException.throwIfNot(resultVerified, "Returned result was not verified", Texts.ofNative("Returned result was not verified"));

        // The old state is captured before setNewState, which may replace it, so the log can show
        // the transition.
        PaymentState oldState = payment.getState();
        PaymentState newState = mapOrderResultToState(orderResult);
        boolean stateChanged = payment.setNewState(newState);
        if (stateChanged) {
            // Codes and text are stored only on a change, so a duplicate result leaves the codes
            // of the result that set the current state.
            payment.withResult(orderResult.getPrimaryReturnCode(), orderResult.getSecondaryReturnCode(), orderResult.getResultString());
            gpwebpayPaymentSaver.save(payment);
            log.info("Payment {} state {} changed to {}", payment.getId(), oldState, payment.getState());
        } else {
            log.info("Payment {} state {} unchanged", payment.getId(), payment.getState());
        }
        return payment;
    }

    private PaymentState mapOrderResultToState(GpwebpayPaymentOrderResult orderResult) {
        Integer primaryCodeNumber = orderResult.getPrimaryReturnCode();
        PrimaryReturnCode primaryCode = PrimaryReturnCode.getByNumber(primaryCodeNumber);
        PaymentState state;
        switch (primaryCode) {
            case OK:
                state = PaymentState.PAID;
                break;
            case SESSION_EXPIRED:
                state = PaymentState.TIMEOUTED;
                break;
            case CARDHOLDER_CANCELLED_PAYMENT:
                state = PaymentState.CANCELED;
                break;
            // Every other primary code also ends as CANCELED, the same as an explicit cardholder
            // cancel; only OK gives PAID.
            default:
                state = PaymentState.CANCELED;
        }
        return state;
    }

    @Override
    public synchronized GpwebpayPayment updateState(GpwebpayPayment payment) {
        // Looks up the gateway order number stored at creation, using the department of the
        // original request.
        PaymentStatusResponse paymentStatus = template.getPaymentStatus(payment.getGpwebpayOrderNumber(), payment.getRequest().getDepartment());

        PaymentState newState = mapStatusResponseToState(paymentStatus);
        PaymentState oldState = payment.getState();
        boolean stateChanged = payment.setNewState(newState);
        if (stateChanged) {
            // SOAP state, status and substatus are written only alongside a state change.
            payment.withSoapResult(paymentStatus.getState(), paymentStatus.getStatus(), paymentStatus.getSubStatus());
            gpwebpayPaymentSaver.save(payment);
            log.info("Payment {} state {} changed to {}", payment.getId(), oldState, payment.getState());
        } else {
            log.info("Payment {} state {} unchanged", payment.getId(), payment.getState());
        }
        return payment;
    }


    // The numeric state code appears only in the error message; the decision rests on status and
    // substatus. For example, UNPAID with PGW_PAGE gives CREATED, and UNPAID with FRAUD gives
    // CANCELED.
    private PaymentState mapStatusResponseToState(PaymentStatusResponse paymentStatus) {
        Integer stateCode = paymentStatus.getState();
        String status = paymentStatus.getStatus();
        String subStatus = paymentStatus.getSubStatus();

        switch (status) {
            case "CAPTURED":
                return PaymentState.PAID;
            case "UNPAID":
                switch (subStatus) {
                    case "PGW_PAGE":
                        return PaymentState.CREATED;
                    case "TECHNICAL_PROBLEM":
                    case "DECLINED":
                    case "CANCELED":
                    case "FRAUD":
                        return PaymentState.CANCELED;
                    // Unrecognised UNPAID substatuses keep the payment CREATED, like PGW_PAGE,
                    // instead of throwing.
                    default:
                        return PaymentState.CREATED;
                }
            default:
                // Any status other than CAPTURED or UNPAID throws here, so updateState leaves the
                // payment unchanged and unsaved.
                throw new UnsupportedOperationException("Unknown gpwebpay soap payment state %s, status %s, substatus %s".formatted(stateCode, status, subStatus));
        }
    }


}
