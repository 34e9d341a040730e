/*
 * Sends a standard loan request to the appserver as one XML POST per item. The request kind comes
 * from the runtime class: orders (slot orders included) get OBJEDNAVKA, reservations get
 * REZERVACE, and any other StandardLoanRequest gets no type. Buildings, period, slot and the
 * ignore flag are worked out once before the loop. Inside the loop only the record and exemplar
 * ids change between items. Items are sent in list order, so an item that fails stops the rest
 * while earlier items stay sent.
 */
package cz.sollania.portaro.loan.request;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.DatetimeRangeToBase64StringConverter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;

import java.time.Instant;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Odeslani standardniho pozadavku (objednavky nebo rezervace) appserveru volanim {@code /rezervace},
 * jedno volani na polozku. Obdobi zajmu (od ted do terminu ctenare) jde jako base64 casoveho
 * rozsahu. Neuspech hlasi appserver chybovou odpovedi.
 */
@RequiredArgsConstructor
public class AppserverStandardLoanRequestService implements StandardLoanRequestService {

    /**
     * Appserver endpoint that every item is posted to.
     */
    public static final String PATH = "/rezervace";
    /**
     * Sent as TYP for StandardOrderRequestImpl and its subclasses.
     */
    public static final String TYPE_ORDER = "OBJEDNAVKA";
    /**
     * Sent as TYP for StandardReservationRequestImpl.
     */
    public static final String TYPE_RESERVATION = "REZERVACE";

    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final DatetimeRangeToBase64StringConverter datetimeRangeToBase64StringConverter;
    @NonNull private final ObjectMapper xmlMapper;

    /**
     * Returns nothing and ignores each response body, so the only sign of failure is an exception
     * thrown from the appserver call or the item check below.
     */
    @Override
    public void sendRequest(@NonNull StandardLoanRequest loanRequest) {
        // a standard request of neither kind (NCIP RequestItem) goes without TYP: the appserver orders a free document, else reserves it
        String type = loanRequest instanceof StandardOrderRequestImpl ? TYPE_ORDER : loanRequest instanceof StandardReservationRequestImpl ? TYPE_RESERVATION : null;
        // Joins the building ids with commas, e.g. buildings 3 and 7 give "3,7". An empty list
        // gives an empty BUDOVY value, which means any building.
        String buildings = loanRequest.getDesiredBuildings().stream()
                .map(Department::getId)
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        // The period runs from the current instant, taken once for all items, to the reader's
        // deadline. With no deadline no period is sent.
        String period = loanRequest.getDeadline() == null
                ? null
                : datetimeRangeToBase64StringConverter.convert(DatetimeRange.of(Instant.now(), loanRequest.getDeadline().toInstant()));
        // Only slot orders carry a slot. Because SlotOrderRequestImpl extends
        // StandardOrderRequestImpl, its TYP is still OBJEDNAVKA, and a slot order whose slot id is
        // unset sends no slot.
        String slotId = loanRequest instanceof SlotOrderRequestImpl slotOrder && slotOrder.getSlotId() != null ? slotOrder.getSlotId().value() : null;
        // The flag lives on StandardLoanRequestImpl, so any other StandardLoanRequest
        // implementation always sends false.
        boolean ignoreDocumentWasLoanedInPast = loanRequest instanceof StandardLoanRequestImpl impl && impl.isIgnoreDocumentWasLoanedInPast();

        // One appserver call per item, even when items share buildings, period and slot.
        for (LoanRequestItem item : loanRequest.getItems()) {
            Exemplar exemplar = item.exemplar().orElse(null);
            // The record id comes from the item's document. Failing that, it is the record of the
            // item's exemplar.
            UUID recordId = item.document().map(Record::getId).orElseGet(() -> exemplar == null ? null : exemplar.getRecordId());
            if (recordId == null) {
                // Thrown in the middle of the loop, so items before this one have already been
                // posted.
                throw new IllegalArgumentException("Loan request item has neither document nor exemplar");
            }
            var body = new StandardLoanRequestAppserverRequest(
                    type,
                    loanRequest.getRequester().getId(),
                    recordId,
                    exemplar == null ? null : exemplar.getId(),
                    buildings,
                    period,
                    loanRequest.isForVisitation(),
                    slotId,
                    ignoreDocumentWasLoanedInPast
            );
            // NoOp handler: the response content is discarded.
            mappingAppserver.call(XmlAppserverRequest.byPost(PATH, body, xmlMapper), NoOpAppserverResponseHandler.create());
        }
    }

    /**
     * XML body posted to /rezervace. The two booleans are primitives, so PREZENCNE and
     * IGNORE_DOCUMENT_WAS_LOANED_IN_PAST always carry a value.
     */
    @JacksonXmlRootElement(localName = "rezervace")
    public record StandardLoanRequestAppserverRequest(
            @JacksonXmlProperty(localName = "TYP") @Nullable String type,
            @JacksonXmlProperty(localName = "ID_CTEN") @NonNull Integer requesterId,
            @JacksonXmlProperty(localName = "RECORD_ID") @NonNull UUID recordId,
            @JacksonXmlProperty(localName = "ID_EX") @Nullable Integer exemplarId,
            @JacksonXmlProperty(localName = "BUDOVY") @NonNull String desiredBuildings,
            @JacksonXmlProperty(localName = "OBDOBI") @Nullable String period,
            @JacksonXmlProperty(localName = "PREZENCNE") boolean forVisitation,
            @JacksonXmlProperty(localName = "SLOT") @Nullable String slotId,
            @JacksonXmlProperty(localName = "IGNORE_DOCUMENT_WAS_LOANED_IN_PAST") boolean ignoreDocumentWasLoanedInPast
    ) {}
}
