/*
 * Handles a payment notification whose id parameter is the gateway's payment id. The loader uses
 * that id to find the local record, and the record is then handed to the updater together with the
 * current department. The reply is a plain-text line built from the formatted amount due and the
 * payment's state.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.business.update.SubjectUpdater;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;

import java.text.NumberFormat;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@Slf4j
@RequiredArgsConstructor
public class GopayNotificationController extends GenericApiController {

    @NonNull
    private final GopayPaymentLoader gopayPaymentLoader;

    @NonNull
    private final SubjectUpdater<GopayPayment, Department> gopayPaymentUpdater;

    @NonNull
    private final NumberFormat currencyFormat;

    @RequestMapping(GopayConstants.NOTIFICATION_PATH)
    @ResponseBody
    public String paymentNotify(@RequestParam("id") long gopayPaymentId,
                                @CurrentDepartment Department ctx) {
        log.info("Received gopay notification for payment {}", gopayPaymentId);
        GopayPayment payment = gopayPaymentLoader.getByGopayPaymentId(gopayPaymentId);
        // The updater's result replaces the loaded payment, so the reply reports the state after
        // the update, not the state that was loaded.
        payment = gopayPaymentUpdater.update(payment, ctx);
        return "Payment %s is in state %s".formatted(currencyFormat.format(payment.getSumToPay()), payment.getState());
    }

}
