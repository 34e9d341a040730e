/*
 * Serves two gateway endpoints. The return page reads the gateway's result from query parameters,
 * finds the payment by its gateway pay id and lets the updater check and apply the result. It then
 * renders a message page with a status text and a link back to the payer. The reverse endpoint
 * reads the current gateway status first and reverses only a payment waiting for posting or
 * confirmed. It then checks the gateway's reply and throws when that check fails.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentResponse;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
@RequestMapping
@RequiredArgsConstructor
public class CsobGwReturnPageController extends GenericPageController {

    /**
     * Called here without an authentication argument, unlike the methods of CsobGwPaymentUpdater.
     */
    @NonNull
    private final IsolatedAuthSecuredCsobGwPaymentUpdater csobGwPaymentUpdater;
    @NonNull
    private final CsobGwPaymentLoader csobGwPaymentLoader;

    @NonNull
    private final CsobGwTemplate csobGwTemplate;

    /**
     * Prefix of the link the message page offers back into the application.
     */
    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    /**
     * Formats the sum to pay in each result message.
     */
    @NonNull
    private final NumberFormat currencyFormat;
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;
    @NonNull
    private final Translator<Department> translator;

    /**
     * The gateway sends the browser to this address. Every listed parameter except authCode is
     * required, so a request missing one is rejected before this body runs.
     */
    @RequestMapping("/payment/csobgw/return")
    public ModelAndView paymentReturn(@RequestParam("payId") String payId,
                                      @RequestParam("dttm") String timestamp,
                                      @RequestParam("resultCode") Integer resultCode,
                                      @RequestParam("resultMessage") String resultMessage,
                                      @RequestParam("paymentStatus") Integer paymentStatus,
                                      @RequestParam(value = "authCode", required = false) String authCode,
                                      @RequestParam("signature") String signature,
                                      Locale locale,
                                      @CurrentDepartment Department currentDepartment,
                                      HttpServletRequest request) {

        // Rebuilds the gateway response in the constructor's positional order. The two null slots
        // are fields the return request does not carry, and the signature is kept so the updater
        // can check it.
        var orderResult = new CsobGwPaymentResponse(payId, timestamp, resultCode, resultMessage, paymentStatus, authCode, null, null, signature);

        log.info("Returned from Csob Gateway pay (payId {})", orderResult.getPayId());

        // The lookup uses the gateway's payId, not an internal payment id.
        var payment = csobGwPaymentLoader.getByCsobGwPayId(orderResult.getPayId());

        // The check and any state change happen here, and a result that fails the check throws, so
        // no page is rendered.
        payment = csobGwPaymentUpdater.updateResultState(payment, orderResult, currentDepartment);

        // With context path "/app" and payer id 42, origin becomes "/app/#!/users/42".
        Map<String, Object> model = Map.of(
                "message", createResultMessage(payment, currentDepartment, locale),
                "origin", String.format("%s/#!/users/%s", publicContextPath.get(), payment.getPayer().getId())
        );
        return modelAndPageViewFactory.pageView("message-page", currentDepartment, request, model, List.of());
    }

    /**
     * Stornuje rezervaci
     */
    @RequestMapping("/payment/csobgw/reverse")
    @ResponseBody
    public void reversePayment(@RequestParam("payId") String payId,
                               @CurrentDepartment Department currentDepartment) {
        // The status is read first, and any status other than the two below makes the call do
        // nothing.
        var paymentStatusTest = csobGwTemplate.getPaymentStatus(payId, currentDepartment);
        if (Objects.equals(paymentStatusTest.getPaymentStatus(), PaymentStatusCode.PAYMENT_WAITING_FOR_POSTING.getId()) ||
                Objects.equals(paymentStatusTest.getPaymentStatus(), PaymentStatusCode.PAYMENT_CONFIRMED.getId())) {
            // Only this branch contacts the gateway to reverse the reservation.
            var orderResult = csobGwTemplate.reversePayment(payId, currentDepartment);

            // Zkontrolujeme, zda návrat z platební brány neobsahuje podvrh
            var resultVerified = csobGwTemplate.verifyOrderResult(orderResult, currentDepartment);
            // The response body is empty whether the reversal happened or not, and only a failed
            // check on the reply ends in an exception.
            AccessDeniedException.throwIfNot(resultVerified, "Returned result was not verified", Texts.ofNative("Returned result was not verified"));
        }
    }

    /**
     * Three states get fixed Czech sentences with the formatted sum. Any other state shows its own
     * text, localized through the translator with the department and locale.
     */
    private String createResultMessage(Payment payment, Department currentDepartment, Locale locale) {
        return switch (payment.getState()) {
            case CREATED -> String.format("Platba %s byla vytvořena, čeká se na její přijetí", currencyFormat.format(payment.getSumToPay()));
            case PAID -> String.format("Platba %s byla úspěšně provedena", currencyFormat.format(payment.getSumToPay()));
            case CANCELED -> String.format("Platba %s byla zrušena", currencyFormat.format(payment.getSumToPay()));
            default -> String.format("Platba %s je ve stavu %s", currencyFormat.format(payment.getSumToPay()), payment.getState().getText().localize(translator, currentDepartment, locale));
        };
    }

}
