/*
 * Starts a card payment through the gateway for a PayCommand. It first sends a GET echo for the
 * department's merchant. Only if that answers OK does it create an order number, a payment and its
 * items, and then ask the gateway to init the payment. A successful init is saved and then yields
 * either a redirect to the gateway page or, for a declined or unexpected status, an exception. A
 * failed init is saved with an error and declined.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.PaymentItemsCreator;
import cz.sollania.portaro.payment.PaymentSaveCommand;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.user.payment.provider.PaymentDeclinedException;
import cz.sollania.portaro.user.payment.provider.PaymentGatewayRedirectResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CsobGwPaymentService implements PaymentService {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> merchantNumberProvider;
    @NonNull
    private final CsobGwTemplate csobGwTemplate;
    @NonNull
    private final Saver<PaymentSaveCommand<CsobGwPayment>, CsobGwPayment> csobGwPaymentSaver;
    /**
     * Its getOn may give null, and then no terms link is added to the redirect response.
     */
    @NonNull
    private final ContextualProvider<Department, ? extends Link> nullableTermsAndConditionLinkProvider;
    @NonNull
    private final CsobGwPaymentCreator csobGwPaymentCreator;
    @NonNull
    private final PaymentItemsCreator paymentItemsCreator;

    @Override
    public ActionResponse pay(@NonNull PayCommand command) {

        String merchantId = merchantNumberProvider.getOn(command.department());
        // The merchant id is fetched once and reused for the echo and for the gateway URL.
        var echoResponse = csobGwTemplate.getEcho(merchantId, command.department(), false);

        if (echoResponse.getResultCode() == 0 && echoResponse.getResultMessage().equals(CsobGwConstants.OK_RESULT_MESSAGE)) {
            String orderNumber = csobGwTemplate.createOrderNumber();
            CsobGwPayment payment = csobGwPaymentCreator.create(command, orderNumber);
            // Items are created before init is called, whatever the init result turns out to be.
            paymentItemsCreator.create(payment.getPayment());

            var initResponse = csobGwTemplate.createPaymentInit(orderNumber, command);
            // The init answer is recorded whether or not it succeeded, so the saved record carries
            // the gateway's code and message.
            payment.withInitResult(initResponse.getPayId(),
                                    initResponse.getResultCode(),
                                    initResponse.getResultMessage(),
                                    initResponse.getPaymentStatus());
            //Init successful
            if (initResponse.getResultCode().equals(ResultReturnCode.OK.getId())) {
                PaymentState paymentState = csobGwTemplate.mapStatusToState(initResponse.getPaymentStatus());
                payment.setNewState(paymentState);
                // Saved before the status checks, so declined or unexpected statuses are still
                // stored with the mapped state before the exception is thrown.
                csobGwPaymentSaver.save(new PaymentSaveCommand<>(payment, command.ctx(), command.currentAuth()));

                //payment was declined
                if (PaymentStatusCode.PAYMENT_DECLINED.getId().equals(initResponse.getPaymentStatus())) {
                    throw new PaymentDeclinedException("CSOB Payment INIT resultCode was OK, but paymentStatus was DECLINED.");
                }

                if (PaymentStatusCode.PAYMENT_BASED.getId().equals(initResponse.getPaymentStatus())) {
                    //can process
                    String gatewayUrl = csobGwTemplate.createPaymentUrl(merchantId, initResponse.getPayId(), command.department());

                    PaymentGatewayRedirectResponse response = new PaymentGatewayRedirectResponse(
                            command,
                            gatewayUrl,
                            Texts.ofNative("Budete přesměrováni na platební bránu, na které můžete zaplatit platební kartou.")
                    );

                    Link termsAndConditionLink = nullableTermsAndConditionLinkProvider.getOn(command.department());

                    if (termsAndConditionLink != null) {
                        response = response.withTermsAndConditionsLink(termsAndConditionLink);
                    }
                    return response;
                } else {
                    // Any status other than declined or PAYMENT_BASED ends here, after the payment
                    // has already been saved.
                    throw new IllegalStateException("Unknown state: " + initResponse.getPaymentStatus());
                }
            } else {
                // The error text is the codebook description for the init result code.
                payment.setError(ResultReturnCode.CODEBOOK
                        .getById(initResponse.getResultCode())
                        .getDescription()
                );
                csobGwPaymentSaver.save(new PaymentSaveCommand<>(payment, command.ctx(), command.currentAuth()));
                throw new PaymentDeclinedException("CSOB Payment INIT resultCode was NOK.");
            }
        } else {
            // Reached when the echo code is not 0 or its message is not OK; no order number or
            // payment has been created at this point.
            throw new PaymentDeclinedException("CSOB payment gateway is not reachable.");
        }
    }
}
