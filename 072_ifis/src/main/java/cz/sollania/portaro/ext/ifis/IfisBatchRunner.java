/*
 * Exports one department's paid payments from a pay-date window to IFIS, as one SOAP new-document
 * request per payment. acceptOn loads the payments paid in the window and drops those paid from
 * credit balance. It converts the rest to envelopes and sends them in order through the contextual
 * client. Each envelope carries a WS-Security username token from the department's settings, a
 * header built from the payment, and one line per payment item. An unknown provider prefix or a
 * payment with other than one item owner throws an exception.
 */
package cz.sollania.portaro.ext.ifis;

import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ifis.xml.Hlavicka;
import cz.sollania.portaro.ext.ifis.xml.NovyDokladRequest;
import cz.sollania.portaro.ext.ifis.xml.NovyDokladRequestBody;
import cz.sollania.portaro.ext.ifis.xml.Password;
import cz.sollania.portaro.ext.ifis.xml.Radek;
import cz.sollania.portaro.ext.ifis.xml.Security;
import cz.sollania.portaro.ext.ifis.xml.SecurityHeader;
import cz.sollania.portaro.ext.ifis.xml.UsernameToken;
import cz.sollania.portaro.ext.ifis.xml.ZPPL;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.payment.CreditBalanceDebtHandler;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.soap.XmlsoapEnvelope;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class IfisBatchRunner implements ContextualConsumer<NotEmptyBoundedDatetimeRange, Department> {

    /**
     * Read again for every envelope, through getSecurityHeader.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> soapEnvelopeUsernameProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> soapEnvelopePasswordProvider;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Payment> paymentSearchLoader;

    @NonNull
    private final ContextualIfisClient<Department> contextualIfisClient;

    /**
     * Renders the owner's text in the department's locale for the document header.
     */
    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;

    @Override
    public void acceptOn(@NonNull NotEmptyBoundedDatetimeRange datetimeRange, @NonNull Department ctx) {
        // The window is half-open, so a payment paid exactly at exclusiveToDate is left to a
        // window that starts there, and two windows sharing that boundary never both export it.
        List<Payment> payments = paymentSearchLoader.getContent(RangePaging.forAll(), params -> {
            params.set(PaymentConstants.SearchParams.PAYMENT_STATE, PaymentState.PAID);
            params.set(PaymentConstants.SearchParams.INCLUSIVE_FROM_PAY_DATE, datetimeRange.inclusiveFromDate());
            params.set(PaymentConstants.SearchParams.EXCLUSIVE_TO_PAY_DATE, datetimeRange.exclusiveToDate());
        });
        // A debt paid from credit brings no money (the credit was exported as the payment that paid it), so it is no document.
        payments = ListUtil.filter(payments, payment -> !CreditBalanceDebtHandler.CREDIT_PROVIDER.equals(payment.getProvider()));

        List<XmlsoapEnvelope<SecurityHeader, NovyDokladRequestBody>> envelopes = ListUtil.convert(payments, payment -> createEnvelope(payment, ctx));
        // An exception from any send leaves the loop, so the remaining envelopes of this window
        // are not sent in that call.
        for (XmlsoapEnvelope<SecurityHeader, NovyDokladRequestBody> envelope : envelopes) {
            contextualIfisClient.novyDoklad(ctx, envelope);
        }
    }

    private XmlsoapEnvelope<SecurityHeader, NovyDokladRequestBody> createEnvelope(@NonNull Payment payment, @NonNull Department ctx) {
        return new XmlsoapEnvelope<>(
                getSecurityHeader(ctx),
                new NovyDokladRequestBody(
                        createNovyDokladRequest(payment, ctx)
                )
        );
    }

    private SecurityHeader getSecurityHeader(@NonNull Department ctx) {
        // Each header gets a fresh random token id, and the password is sent as text of the
        // PasswordText type named by the URI.
        return new SecurityHeader(new Security(Security.MUST_UNDERSTAND,
                new UsernameToken(
                        "UsernameToken-%s".formatted(UuidGenerator.forRandomString()),
                        soapEnvelopeUsernameProvider.getOn(ctx),
                        new Password(
                                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText",
                                soapEnvelopePasswordProvider.getOn(ctx)
                        )
                )
        ));
    }

    /**
     * Uses fixed NovyDokladRequest constants and one Radek per payment item, in the items' order.
     */
    private NovyDokladRequest createNovyDokladRequest(Payment payment, @NonNull Department ctx) {
        return new NovyDokladRequest(
                NovyDokladRequest.GENERATE_ODFA,
                NovyDokladRequest.EJ,
                getHlavicka(payment, ctx),
                ListUtil.convert(payment.getItems(), IfisBatchRunner::getRadek)
        );
    }

    private Hlavicka getHlavicka(Payment payment, @NonNull Department ctx) {
        // The payment id fills two header fields and must be an Integer, or the cast throws
        // ClassCastException. The currency is fixed to CZK, and the last field is the owner's
        // localized text.
        return new Hlavicka(
                "CZK",
                (Integer) payment.getId(),
                getZppl(payment),
                payment.getPayDate(),
                "N",
                (Integer) payment.getId(),
                localizer.localize(getPaymentOwner(payment).getText(), ctx)
        );
    }

    private static ZPPL getZppl(Payment payment) {
        // The case-sensitive provider prefix picks the code. For example, terminal-x gives P2,
        // gateway-y gives P3 and cash-z gives H1. Any other provider throws and stops the whole
        // acceptOn call.
        if (payment.getProvider().startsWith("terminal")) {
            return ZPPL.P2;

        } else if (payment.getProvider().startsWith("gateway")) {
            return ZPPL.P3;

        } else if (payment.getProvider().startsWith("cash")) {
            return ZPPL.H1;

        } else {
            throw new UnsupportedOperationException("Unsupported payment provider %s".formatted(payment.getProvider()));
        }
    }

    private static Radek getRadek(TypedUserAmount item) {
        // The line takes its text from the item type name, and its amount and VAT rate from the
        // item and its type.
        return Radek.create(item.getType().getName(), item.getSum(), item.getType().getVatRate());
    }

    private static BasicUser getPaymentOwner(Payment payment) {
        // distinct uses BasicUser equality. For example, items owned by A, A and B give [A, B],
        // which fails the check below.
        List<BasicUser> owners = payment.getItems().stream().map(TypedUserAmount::getOwner).distinct().toList();
        // A payment with no items gives an empty list and also fails here.
        Assert.state(owners.size() == 1, "Cannot create IFIS export with payment with more than 1 owner (payment %s, distinct owners %s)".formatted(payment, owners));
        return owners.getFirst();
    }

}
