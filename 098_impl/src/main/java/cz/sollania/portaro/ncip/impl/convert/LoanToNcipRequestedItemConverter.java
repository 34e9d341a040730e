/*
 * Builds an NCIP RequestedItem for a loan that is still an order or reservation. After checking
 * the state, it appends, in order: the request ID, the item ID when an exemplar is attached, the
 * request type and the request status. It then adds the date placed when any date is known, and
 * finally an Ext holding the bibliographic description of the detailed record. Each piece comes
 * from an injected converter, so the ID, type and status mappings are shared with other code
 * rather than repeated here.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.ncip.XmlUtil;
import cz.sollania.portaro.ncip.schema.BibliographicDescription;
import cz.sollania.portaro.ncip.schema.Ext;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.RequestId;
import cz.sollania.portaro.ncip.schema.RequestedItem;
import cz.sollania.portaro.ncip.schema.custom.DatePlaced;
import cz.sollania.portaro.ncip.schema.custom.RequestStatusType;
import cz.sollania.portaro.ncip.schema.custom.RequestType;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.document.DocumentLoader;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

/**
 * Lombok generates a constructor over the private final fields; ConstructorProperties lists their
 * names in field order.
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"detailedDocumentLoader", "exemplarToItemIdConverter",
        "loanToNcipRequestIdConverter", "documentToBibliographicDescriptionConverter",
        "loanToNcipRequestTypeConverter", "loanToNcipRequestStatusTypeConverter"}))

public class LoanToNcipRequestedItemConverter implements Converter<Loan, RequestedItem> {

    @NonNull DocumentLoader detailedDocumentLoader;
    @NonNull Converter<Exemplar, ItemId> exemplarToItemIdConverter;
    @NonNull Converter<Loan, RequestId> loanToNcipRequestIdConverter;    
    @NonNull Converter<Record, BibliographicDescription> documentToBibliographicDescriptionConverter;
    @NonNull Converter<Loan, RequestType> loanToNcipRequestTypeConverter;
    @NonNull Converter<Loan, RequestStatusType> loanToNcipRequestStatusTypeConverter;
    
    @Override
    public RequestedItem convert(Loan loan) {
        // Spring's Assert.state throws IllegalStateException for any other state, LENT included.
        // As a result, the status converter used below never receives a loan for which it returns
        // null.
        Assert.state(loan.getState() == LoanState.ON_WAITING_LIST ||
                loan.getState() == LoanState.PROCESSED_ORDER ||
                loan.getState() == LoanState.SENT_RESERVATION ||
                loan.getState() == LoanState.UNPROCESSED_ORDER ||
                loan.getState() == LoanState.UNSENT_RESERVATION,
                String.format("State of loan item has to be order or reservation, but is %s", loan.getState()));
        
        RequestedItem ncipItem = new RequestedItem();
        
        // The content is an ordered list, so the order of the add calls is the order of the
        // produced elements.
        RequestId requestId = loanToNcipRequestIdConverter.convert(loan);
        ncipItem.getContent().add(requestId);
        
        if (loan.getExemplar() != null) {
            ItemId itemId = exemplarToItemIdConverter.convert(loan.getExemplar());
            ncipItem.getContent().add(itemId);
        }
        
        RequestType requestType = loanToNcipRequestTypeConverter.convert(loan);
        ncipItem.getContent().add(requestType);
        
        // For the states allowed above, the status is "Available For Pickup" for SENT_RESERVATION
        // and PROCESSED_ORDER, and "In Process" for the other three.
        RequestStatusType requestStatusType = loanToNcipRequestStatusTypeConverter.convert(loan);
        ncipItem.getContent().add(requestStatusType);
        
        // Optional.or falls back lazily: the reservation date is read only when there is no
        // request date, and the order date only when neither is present. If none of the three is
        // present, no DatePlaced is added.
        Optional<Instant> requestDate = loan.getRequestDate().or(loan::getReservationDate).or(loan::getOrderDate);
        if (requestDate.isPresent()) {
            DatePlaced datePlaced = new DatePlaced(XmlUtil.toXmlGregorianCalendar(requestDate.get()));
            ncipItem.getContent().add(datePlaced);
        }
        
        Record detailedDocument = detailedDocumentLoader.getDetailed(loan.getDocument());
        Ext ext = new Ext();
        BibliographicDescription bibliographicDescription = documentToBibliographicDescriptionConverter.convert(detailedDocument);
        ext.getAny().add(bibliographicDescription);
        ncipItem.getContent().add(ext);
        
        return ncipItem;
    }
    
}
