/*
 * Starts a GP webpay card payment. It reserves a payment id for the department, has the template
 * build an order and its redirect URL, then saves the new payment before answering with a redirect
 * response. Because the save comes first, a later gateway result or status query has a stored
 * payment to update. A terms-and-conditions link is added only when the department's provider
 * returns one.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.user.payment.provider.PaymentGatewayRedirectResponse;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"gpwebpayTemplate", "gopayPaymentSaver", "paymentIdGenerator", "nullableTermsAndConditionLinkProvider"}))
public class GpwebpayPaymentService implements PaymentService {

    @NonNull
    private final GpwebpayTemplate gpwebpayTemplate;
    @NonNull
    private final Saver<GpwebpayPayment> gopayPaymentSaver;
    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> paymentIdGenerator;
    @NonNull
    private final ContextualProvider<Department, ? extends Link> nullableTermsAndConditionLinkProvider;


    @Override
    public ActionResponse pay(@NonNull PayCommand command) {
        Integer paymentId = paymentIdGenerator.getOn(command.getDepartment());
        // The new id goes to the template as text, but the stored order number is read back from
        // the returned order.
        GpwebpayPaymentOrder order = gpwebpayTemplate.createPaymentOrder(command, String.valueOf(paymentId));
        String gatewayUrl = gpwebpayTemplate.createPaymentGatewayUrl(order, command.getDepartment());


        // The payment record holds the gateway URL so the saved row shows where the user was sent.
        GpwebpayPayment payment = GpwebpayPayment.justCreated(paymentId, command, order.getOrderNumber(), gatewayUrl);
        gopayPaymentSaver.save(payment);

        // The Czech message tells the user they will be redirected to the gateway to pay by card,
        // Masterpass wallet or MasterCard Mobile.
        PaymentGatewayRedirectResponse response = new PaymentGatewayRedirectResponse(command, gatewayUrl, Texts.ofNative("Budete přesměrováni na platební bránu, na které můžete zaplatit platební kartou, peněženkou Masterpass nebo přes mobilní platbu MasterCard Mobile."));
        Link termsAndConditionLink = nullableTermsAndConditionLinkProvider.getOn(command.getDepartment());
        // The provider may return null, and then the response goes out without a link.
        if (termsAndConditionLink != null) {
            response = response.withTermsAndConditionsLink(termsAndConditionLink);
        }
        return response;
    }
}
