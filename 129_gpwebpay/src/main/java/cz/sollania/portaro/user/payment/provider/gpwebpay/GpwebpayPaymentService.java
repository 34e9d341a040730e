/*
 * Starts a card payment through the GP webpay gateway and returns a response that redirects the
 * payer there. Inside one transaction it creates a basic payment, builds a gateway order that
 * carries that payment's id as the merchant order number, and signs the order into the gateway
 * URL. It then records a gateway payment holding the order number and URL, and creates the payment
 * items. The terms-and-conditions link is added only when the department's provider supplies one.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentBasicCreator;
import cz.sollania.portaro.payment.PaymentItemsCreator;
import cz.sollania.portaro.payment.PaymentSaveCommand;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.user.payment.provider.PaymentGatewayRedirectResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class GpwebpayPaymentService implements PaymentService {

    @NonNull private final GpwebpayTemplate gpwebpayTemplate;
    @NonNull private final Saver<PaymentSaveCommand<GpwebpayPayment>, GpwebpayPayment> gopayPaymentSaver;
    @NonNull private final ContextualProvider<Department, ? extends Link> nullableTermsAndConditionLinkProvider;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final PaymentItemsCreator paymentItemsCreator;
    @NonNull private final GpwebpayPaymentCreator gpwebpayPaymentCreator;
    @NonNull private final PaymentBasicCreator paymentCreator;

    public ActionResponse pay(@NonNull PayCommand command) {

        // The steps share one transaction, so an unchecked exception from any step, such as
        // signing the URL, rolls back the payment rows written before it.
        return transactionTemplate.execute(status -> {
            Payment payment = paymentCreator.createInstance(command, null);
            // The new payment's id becomes the merchant order number sent to the gateway, while
            // the gateway's own order number is generated inside createPaymentOrder.
            GpwebpayPaymentOrder order = gpwebpayTemplate.createPaymentOrder(command, String.valueOf(payment.getId()));
            String gatewayUrl = gpwebpayTemplate.createPaymentGatewayUrl(order, command.department());
            // The stored gateway order number is what GpwebpayPaymentUpdater.update later uses to
            // query the payment's status over SOAP.
            GpwebpayPayment gpwebpayPayment = gpwebpayPaymentCreator.create(command, payment, order.getOrderNumber(), gatewayUrl);
            // Items are created for the payment held by the gateway payment, not for the basic
            // instance from the first step.
            paymentItemsCreator.create(gpwebpayPayment.getPayment());

            PaymentGatewayRedirectResponse response = new PaymentGatewayRedirectResponse(command, gatewayUrl,
                    Texts.ofNative("Budete přesměrováni na platební bránu, na které můžete zaplatit platební kartou, peněženkou Masterpass nebo přes mobilní platbu MasterCard Mobile."));
            Link termsAndConditionLink = nullableTermsAndConditionLinkProvider.getOn(command.department());
            // The provider may return null, and the response then has no terms link;
            // withTermsAndConditionsLink returns a value, which is why the result is reassigned.
            if (termsAndConditionLink != null) response = response.withTermsAndConditionsLink(termsAndConditionLink);
            return response;
        });
    }
}
