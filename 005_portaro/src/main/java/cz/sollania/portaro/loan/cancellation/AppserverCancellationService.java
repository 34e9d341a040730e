/*
 * Cancels a waiting loan through the appserver. It first asks CancelabilityService whether the
 * loan's state and the department allow it. It then posts an XML body with the loan realization id
 * and the active user's id to PATH, and finally evicts the loan's document from the record cache.
 * The order matters: the check runs before anything is sent, and the eviction runs only if the
 * call returns without throwing.
 */
package cz.sollania.portaro.loan.cancellation;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Zruseni cekajici vypujcky appserverem (volani {@code /zrus_rezervaci}). Pred volanim se overi
 * zrusitelnost, po nem se z cache vyhodi zaznam (zmenila se jeho dostupnost).
 */
@RequiredArgsConstructor
public class AppserverCancellationService implements CancellationService {

    public static final String PATH = "/zrus_rezervaci";

    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final DynamicCache<Record> recordCache;
    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final CancelabilityService cancelabilityService;

    @Override
    public void cancelWaitingLoan(@NonNull Loan loan, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // If the check refuses, NotCancellableException is thrown with the loan id and state, and
        // the appserver is never called.
        if (!cancelabilityService.getCancelability(loan, ctx, currentAuth).cancelable()) {
            throw new NotCancellableException("Loan %s in state %s cannot be cancelled".formatted(loan.getId(), loan.getState()));
        }
        // The initiator is the active user of the current authentication, not necessarily the
        // borrower; the two ids become the ID_VYPUC and ID_UZIV elements.
        var body = new CancellationAppserverRequest(loan.getLoanRealizationId(), currentAuth.getActiveUser().getId());
        mappingAppserver.call(XmlAppserverRequest.byPost(PATH, body, xmlMapper), NoOpAppserverResponseHandler.create());
        // The record is evicted by the document's id because its availability changed; a failing
        // call above skips this step.
        recordCache.deleteFromCacheById(loan.getDocument().getId());
    }

    /**
     * xmlMapper serializes this record as the root element zrus_rezervaci with two child elements.
     */
    @JacksonXmlRootElement(localName = "zrus_rezervaci")
    public record CancellationAppserverRequest(
            @JacksonXmlProperty(localName = "ID_VYPUC") @NonNull Integer loanRealizationId,
            @JacksonXmlProperty(localName = "ID_UZIV") @NonNull Integer initiatorId
    ) {}
}
