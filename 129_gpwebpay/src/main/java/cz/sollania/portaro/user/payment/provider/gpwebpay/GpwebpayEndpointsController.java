/*
 * Handles the browser's return from the GP webpay gateway. The request parameters are packed into
 * a GpwebpayPaymentOrderResult, and its order number is used to load the stored GpwebpayPayment.
 * That payment and the result go to the updater, whose returned payment drives the rest of the
 * request. The response is a message page that shows a text chosen by the payment's state and a
 * link back to the payer's page.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
@RequiredArgsConstructor
@RequestMapping
public class GpwebpayEndpointsController extends GenericPageController {
    
    @NonNull
    private final GpwebpayPaymentLoader gpwebpayPaymentLoader;
    
    @NonNull
    private final IsolatedAuthSecuredGpwebpayPaymentUpdater gpwebpayPaymentUpdater;
    
    @NonNull
    private final Translator<Department> translator;
    
    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    
    @NonNull
    private final NumberFormat currencyFormat;
    
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;
    
    /**
     * OPERATION, ORDERNUMBER, PRCODE, SRCODE, DIGEST and DIGEST1 are required, so Spring rejects a
     * return that lacks any of them before this method runs. PRCODE and SRCODE must also parse as
     * integers, or the binding fails. MERORDERNUM and RESULTTEXT may be absent and then arrive as
     * null.
     */
    @RequestMapping("/payment/gpwebpay/return")
    public ModelAndView paymentReturn(
            @RequestParam("OPERATION") String operation,
            @RequestParam("ORDERNUMBER") String orderNumber,
            @RequestParam(value = "MERORDERNUM", required = false) String merchantOrderNumber,
            @RequestParam("PRCODE") Integer primaryReturnCode,
            @RequestParam("SRCODE") Integer secondaryReturnCode,
            @RequestParam(value = "RESULTTEXT", required = false) String resultText,
            @RequestParam("DIGEST") String digest,
            @RequestParam("DIGEST1") String digest1,
            
            Locale locale,
            @CurrentDepartment Department currentDepartment,
            HttpServletRequest request
    ) {
        GpwebpayPaymentOrderResult orderResult = new GpwebpayPaymentOrderResult(operation, orderNumber, merchantOrderNumber,
                primaryReturnCode, secondaryReturnCode, resultText,
                digest, digest1);
        log.info("Returned from GP webpay (gpwebpay order number {}})", orderResult.getOrderNumber());
        // The lookup key is the order number read back from the result object, not the raw
        // parameter.
        GpwebpayPayment payment = gpwebpayPaymentLoader.getByGpwebpayOrderNumber(orderResult.getOrderNumber());
        // The variable is reassigned so that the message and the payer link use the payment
        // returned by the updater, not the one loaded before the refresh.
        payment = gpwebpayPaymentUpdater.refreshState(payment, orderResult, currentDepartment);
        // Map.of throws on null values, so both entries must be non-null. For a context path of
        // "/portaro" and payer id 42, the origin is "/portaro/#!/users/42".
        Map<String, Object> model = Map.of(
                "message", createResultMessage(payment, currentDepartment, locale),
                "origin", String.format("%s/#!/users/%s", publicContextPath.get(), payment.getPayer().getId())
        );
        return modelAndPageViewFactory.pageView("message-page", currentDepartment, request, model, List.of());
    }
    
    /**
     * CREATED, PAID and CANCELED each get a fixed text with the formatted sum to pay. Any other
     * state falls to the default branch, which inserts the state's own text localized through the
     * translator for the current department and locale.
     */
    private String createResultMessage(GpwebpayPayment payment, Department currentDepartment, Locale locale) {
        return switch (payment.getState()) {
            case CREATED -> String.format("Platba %s byla vytvořena, čeká se na její přijetí", currencyFormat.format(payment.getSumToPay()));
            case PAID -> String.format("Platba %s byla úspěšně provedena", currencyFormat.format(payment.getSumToPay()));
            case CANCELED -> String.format("Platba %s byla zrušena", currencyFormat.format(payment.getSumToPay()));
            default -> String.format(
                    "Platba %s je nyní ve stavu %s",
                    currencyFormat.format(payment.getSumToPay()),
                    payment.getState().getText().localize(translator, currentDepartment, locale)
            );
        };
    }
}
