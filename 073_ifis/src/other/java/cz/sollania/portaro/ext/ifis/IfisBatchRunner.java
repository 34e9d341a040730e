/*
 * Exports paid payments to an IFIS SOAP service for one department and one pay-date range.
 * acceptOn searches for PAID payments whose pay date falls in the range, turns each payment into a
 * SOAP envelope and sends the envelopes one at a time through the contextual client. Each envelope
 * pairs a security header, built from the department's username and password settings, with a
 * NovyDokladRequest. That request takes its Hlavicka from the payment and one Radek from each of
 * its items. A payment with an unrecognised provider prefix, or without exactly one item owner,
 * throws while its envelope is built.
 */
package cz.sollania.portaro.ext.ifis;

import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.object.Range;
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
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.soap.XmlsoapEnvelope;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class IfisBatchRunner implements ContextualConsumer<DateRange, Department> {

    @NonNull private final ContextualProvider<Department, @NonNull String> soapEnvelopeUsernameProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> soapEnvelopePasswordProvider;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Payment> paymentSearchLoader;
    @NonNull private final ContextualIfisClient<Department> contextualIfisClient;

    @Override
    public void acceptOn(@NonNull DateRange dateRange, @NonNull Department ctx) {
        // Range.forAll() loads every match, not one page. The range is half-open: a payment paid
        // exactly at toDate is left for the next range, so adjacent ranges never export a payment
        // twice.
        List<Payment> payments = paymentSearchLoader.getContent(Range.forAll(), params -> {
            params.set(PaymentConstants.SearchParams.PAYMENT_STATE, PaymentState.PAID);
            params.set(PaymentConstants.SearchParams.INCLUSIVE_FROM_PAY_DATE, dateRange.fromDate());
            params.set(PaymentConstants.SearchParams.EXCLUSIVE_TO_PAY_DATE, dateRange.toDate());
        });
        var envelopes = ListUtil.convert(payments, payment -> createEnvelope(ctx, payment));
        // Sends one novyDoklad call per payment, in search order. If a call throws, the loop stops
        // and the remaining envelopes are not sent.
        for (var envelope : envelopes) {
            contextualIfisClient.novyDoklad(ctx, envelope);
        }
    }

    private XmlsoapEnvelope<SecurityHeader, NovyDokladRequestBody> createEnvelope(@NonNull Department ctx,
                                                                                  Payment payment) {
        return new XmlsoapEnvelope<>(getSecurityHeader(ctx), new NovyDokladRequestBody(createNovyDokladRequest(payment)));
    }

    /**
     * Reads the username and password settings on every call and gives the UsernameToken a fresh
     * random UUID id, so no two envelopes share a token id.
     */
    private SecurityHeader getSecurityHeader(@NonNull Department ctx) {
        return new SecurityHeader(
                new Security(
                        Security.MUST_UNDERSTAND,
                        new UsernameToken(
                                "UsernameToken-%s".formatted(UUID.randomUUID().toString()),
                                soapEnvelopeUsernameProvider.getOn(ctx),
                                new Password("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText", soapEnvelopePasswordProvider.getOn(ctx))
                        )
                )
        );
    }

    /**
     * The Radek list follows payment.getItems() one to one and in the same order. A payment with
     * no items gets no lines here, but getPaymentOwner in getHlavicka rejects it first.
     */
    private static NovyDokladRequest createNovyDokladRequest(Payment payment) {
        return new NovyDokladRequest(
                NovyDokladRequest.GENERATE_ODFA,
                NovyDokladRequest.EJ,
                getHlavicka(payment),
                ListUtil.convert(payment.getItems(), item -> getRadek(item))
        );
    }

    /**
     * Vygeneruje hlavičku dokladu
     */
    private static Hlavicka getHlavicka(Payment payment) {
        // The payment id fills two header fields. The currency is fixed to CZK, and the owner's
        // printable name comes from getPaymentOwner, which throws unless all items share one
        // owner.
        return new Hlavicka(
                "CZK",
                payment.getId(),
                getZppl(payment),
                payment.getPayDate(),
                "N",
                payment.getId(),
                getPaymentOwner(payment).getPrintableName()
        );
    }

    /**
     * Prefixes are tested in order with case-sensitive startsWith. For example, a provider
     * starting with "gateway" gives P3 and one starting with "cash" gives H1. Any other value
     * throws UnsupportedOperationException, which aborts the whole acceptOn run.
     */
    private static ZPPL getZppl(Payment payment) {
        if (payment.getProvider().startsWith("terminal")) {
            return ZPPL.P2;
        }
        if (payment.getProvider().startsWith("gateway")) {
            return ZPPL.P3;
        }
        if (payment.getProvider().startsWith("cash")) {
            return ZPPL.H1;
        }
        throw new UnsupportedOperationException("Unsupported payment provider %s".formatted(payment.getProvider()));
    }

    private static Radek getRadek(TypedUserAmount item) {
        return Radek.create(item.getType().getName(), item.getSum(), item.getType().getVatRate());
    }

    /**
     * Všechny položky platby musí patřit jedinému vlastníkovi, jinak export selže
     */
    private static BasicUser getPaymentOwner(Payment payment) {
        // distinct() compares owners with equals. An item list that is empty gives size 0 and
        // fails the same Assert.state check with an IllegalStateException.
        var owners = payment.getItems().stream().map(TypedUserAmount::getOwner).distinct().toList();
        Assert.state(
                owners.size() == 1,
                "Cannot create IFIS export with payment with more than 1 owner (payment %s, distinct owners %s)".formatted(payment, owners)
        );
        return owners.get(0);
    }

}
