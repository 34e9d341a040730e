/*
 * Starts a gateway payment for a pay command. It first builds the gateway request from the payer's
 * contact data, the department's settings and the command's items. Then, inside one transaction,
 * it asks the gateway to create the payment, stores the local record under the returned gateway id
 * and creates its items. Finally it answers with a redirect to the gateway's page. The request is
 * built before the transaction starts, so loading the payer and contacts happens outside it.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.gopay.api.v3.model.common.Currency;
import cz.gopay.api.v3.model.payment.BasePayment;
import cz.gopay.api.v3.model.payment.Payment;
import cz.gopay.api.v3.model.payment.PaymentFactory;
import cz.gopay.api.v3.model.payment.support.Callback;
import cz.gopay.api.v3.model.payment.support.PayerBuilder;
import cz.gopay.api.v3.model.payment.support.PayerContact;
import cz.gopay.api.v3.model.payment.support.PaymentInstrument;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.StringToLongConverter;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.PaymentItemsCreator;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.Email;
import cz.sollania.portaro.user.payment.provider.PaymentGatewayRedirectResponse;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

import static cz.sollania.portaro.commons.util.PriceUtil.toMinorUnitsLong;

@RequiredArgsConstructor
public class GopayPaymentService implements PaymentService {

    @NonNull
    private final GopayTemplate gopayTemplate;

    @NonNull
    private final ContactManager contactManager;

    @NonNull
    private final UserByBasicUserLoader userLoader;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> eshopIdProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> returnUrlProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> notificationUrlProvider;

    /**
     * This provider may return null for a department; in that case pay leaves the terms link off
     * the response.
     */
    @NonNull
    private final ContextualProvider<Department, ? extends Link> nullableTermsAndConditionLinkProvider;

    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @NonNull
    private final PaymentItemsCreator paymentItemsCreator;

    @NonNull
    private final GopayPaymentCreator gopayPaymentCreator;

    public ActionResponse pay(@NonNull PayCommand command) {
        BasePayment goPaymentRequest = mapRequest(command);
        // The gateway call comes first because its id is needed for the local record. If a later
        // step throws, the local writes are rolled back and the exception propagates.
        return transactionTemplate.execute(status -> {
            Payment gopayCreatedPayment = gopayTemplate.createPayment(goPaymentRequest, command.department());
            // The gateway id stored here is the key by which notifications later find this payment
            // through GopayPaymentLoader.
            GopayPayment gopayPayment = gopayPaymentCreator.create(command, gopayCreatedPayment.getId());
            paymentItemsCreator.create(gopayPayment.getPayment());
            // The redirect targets the gateway URL returned with the created payment. It carries a
            // fixed native-language notice saying the user will be sent to the gateway to pay by
            // card or bank transfer.
            PaymentGatewayRedirectResponse response = new PaymentGatewayRedirectResponse(
                    command,
                    gopayCreatedPayment.getGwUrl(),
                    Texts.ofNative("Budete přesměrováni na platební bránu, " +
                            "na které můžete zaplatit kartou nebo bankovním převodem."));

            Link termsAndConditionLink = nullableTermsAndConditionLinkProvider.getOn(command.department());
            if (termsAndConditionLink != null) {
                response = response.withTermsAndConditionsLink(termsAndConditionLink);
            }

            return response;
        });
    }

    /**
     * Builds the gateway request with the language fixed to Czech and the currency to CZK for
     * every department.
     */
    private BasePayment mapRequest(PayCommand request) {
        var payer = userLoader.getUser(request.payer());
        var payerContactBuilder = new PayerContact();

        // The email is set only when the contact manager returns one for the payer; otherwise the
        // contact has no email.
        contactManager.getEmail(payer)
                .map(Email::value)
                .ifPresent(payerContactBuilder::setEmail);

        // First and last names are set only for persons; any other user kind sends at most the
        // email.
        if (payer instanceof final Person person) {
            payerContactBuilder.setFirstName(person.getFirstName());
            payerContactBuilder.setLastName(person.getLastName());
        }

        // The payer may choose only from the four payment instruments listed.
        final var payerBuilder = new PayerBuilder()
                .withContactData(payerContactBuilder)
                .withAllowedPaymentInstruments(List.of(
                        PaymentInstrument.PAYMENT_CARD,
                        PaymentInstrument.BANK_ACCOUNT,
                        PaymentInstrument.APPLE_PAY,
                        PaymentInstrument.GPAY
                ))
                .build();

        // The department's eshop id string is converted to a long. The callback pairs the
        // department's return URL with its notification URL. The order total is the sum of all
        // command items, converted with toMinorUnitsLong just as each item amount below is
        // converted.
        final var paymentRequestBuilder = PaymentFactory.createBasePaymentBuilder()
                .inLang("CS")
                .toEshop(new StringToLongConverter().convert(eshopIdProvider.getOn(request.department())))
                .withCallback(Callback.of(returnUrlProvider.getOn(request.department()), notificationUrlProvider.getOn(request.department())))
                .order(null, toMinorUnitsLong(request.items().getSum()), Currency.CZK, null)
                .payer(payerBuilder);
        // Each amount becomes one gateway item with quantity 1. Its name is the type text
        // localized for the command context, or null when the amount has no type.
        for (TypedUserAmount paymentItem : request.items().getAmounts()) {
            paymentRequestBuilder.addItem(
                    paymentItem.getType() != null ? localizer.localize(paymentItem.getType().getText(), request.ctx()) : null,
                    toMinorUnitsLong(paymentItem.getSum()),
                    1L
            );
        }
        return paymentRequestBuilder.build();
    }

}
