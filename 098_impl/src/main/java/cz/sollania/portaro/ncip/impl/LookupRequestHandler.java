/*
 * Answers an NCIP LookupRequest by finding one loan from the message's RequestId or ItemId and
 * describing it. The response content starts with the loan's RequestId, then its ItemId when the
 * loan has an exemplar, then the loan user's UserId converted in the request's department. After
 * these, each RequestElementType the client listed adds its element in the order requested,
 * provided the loan has a value for it.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.ncip.NcipException;
import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.XmlUtil;
import cz.sollania.portaro.ncip.handler.UnwrappedHandler;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.LookupRequest;
import cz.sollania.portaro.ncip.schema.LookupRequestResponse;
import cz.sollania.portaro.ncip.schema.RequestId;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.ncip.schema.custom.DateAvailable;
import cz.sollania.portaro.ncip.schema.custom.DateOfUserRequest;
import cz.sollania.portaro.ncip.schema.custom.HoldQueuePosition;
import cz.sollania.portaro.ncip.schema.custom.PickupLocation;
import cz.sollania.portaro.ncip.schema.custom.RequestStatusType;
import cz.sollania.portaro.ncip.schema.custom.RequestType;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class LookupRequestHandler implements UnwrappedHandler<LookupRequest, LookupRequestResponse> {
    @NonNull
    private final Converter<Exemplar, ItemId> exemplarToItemIdConverter;
    @NonNull
    private final Converter<RequestId, Loan> ncipRequestIdToLoanConverter;
    @NonNull
    private final Converter<ItemId, Loan> ncipItemIdToLoanConverter;
    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final ContextualFunction<BasicUser, Department, UserId> userToNcipUserIdConverter;
    @NonNull
    private final Converter<Loan, RequestId> loanToNcipRequestIdConverter;
    @NonNull
    private final  Converter<Loan, RequestType> loanToNcipRequestTypeConverter;
    @NonNull
    private final Converter<Loan, RequestStatusType> loanToNcipRequestStatusTypeConverter;

    @Override
    public LookupRequestResponse handleRequestObject(NcipRequest<LookupRequest> request) {
        LookupRequestResponse response = new LookupRequestResponse();
        Department ctx = request.getDepartment();
        Loan loan = getLoanFromRequest(request.getMessage());

        RequestId requestId = loanToNcipRequestIdConverter.convert(loan);
        response.getContent().add(requestId);

        // ItemId is added only when the loan has an exemplar
        if (loan.getExemplar() != null) {
            ItemId itemId = exemplarToItemIdConverter.convert(loan.getExemplar());
            response.getContent().add(itemId);
        }

        // add UserId
        UserId userId = userToNcipUserIdConverter.getOn(loan.getUser(), ctx);
        response.getContent().add(userId);

        // add elements specified in the request
        for (SchemeValuePair requestedElement : request.getMessage().getRequestElementType()) {
            // Matching is on the exact element text. A value that matches no case falls through
            // without adding anything, and listing the same value twice adds its element twice.
            switch (requestedElement.getValue()) {
                case "Request Type" -> {
                    RequestType requestType = loanToNcipRequestTypeConverter.convert(loan);
                    response.getContent().add(requestType);
                }
                case "Request Status Type" -> {
                    RequestStatusType requestStatusType = loanToNcipRequestStatusTypeConverter.convert(loan);
                    // A null from the converter leaves the element out.
                    if (requestStatusType != null) {
                        response.getContent().add(requestStatusType);
                    }
                }
                case "Hold Queue Position" -> {
                    // Waiting-list loans report their queue order, for example 3 for the third in
                    // line, while orders and reservations report 1. Any other state stays at 0,
                    // and like a queue order of 0 it adds no element.
                    int position = 0;
                    if (loan.getState() == LoanState.ON_WAITING_LIST) {
                        position = loan.getQueueOrder();
                    } else if (loan.getState() == LoanState.PROCESSED_ORDER
                            || loan.getState() == LoanState.UNPROCESSED_ORDER
                            || loan.getState() == LoanState.SENT_RESERVATION
                            || loan.getState() == LoanState.UNSENT_RESERVATION) {
                        position = 1;
                    }
                    if (position > 0) {
                        HoldQueuePosition hqp = new HoldQueuePosition(position);
                        response.getContent().add(hqp);
                    }
                }
                case "Pickup Location" -> {
                    if (loan.getExemplar() != null) {
                        // The pickup location is the exemplar department's name, localized with
                        // the translator for the request's department and locale.
                        PickupLocation pickupLocation = new PickupLocation(loan.getExemplar().getDepartment().getText().localize(translator, ctx, request.getLocale()));
                        response.getContent().add(pickupLocation);
                    }
                }
                case "Date Of User Request" -> {
                    // Uses the first date present among request, reservation and order date; for
                    // example, a loan with only a reservation date reports that date.
                    Optional<Instant> requestDate = loan.getRequestDate()
                            .or(loan::getReservationDate)
                            .or(loan::getOrderDate);
                    if (requestDate.isPresent()) {
                        DateOfUserRequest dateOfUserRequest = new DateOfUserRequest(XmlUtil.toXmlGregorianCalendar(requestDate.get()));
                        response.getContent().add(dateOfUserRequest);
                    }
                }
                case "Date Available" -> {
                    // Added only when an estimated availability date is known.
                    Optional<Date> estimatedAvailableDate = loan.getEstimatedAvailableDate();
                    if (estimatedAvailableDate.isPresent()) {
                        DateAvailable dateAvailable = new DateAvailable(XmlUtil.toXmlGregorianCalendar(estimatedAvailableDate.get()));
                        response.getContent().add(dateAvailable);
                    }
                }
                // These listed names are accepted as no-ops and add no element.
                case "Request Scope Type" -> {
                    // we don't know these elements
                }
                case "Shipping Information" -> {
                    // we don't know these elements
                }
                case "Earliest Date Needed" -> {
                    // we don't know these elements
                }
                case "Need Before Date" -> {
                    // we don't know these elements
                }
                case "Pickup Date" -> {
                    // we don't know these elements
                }
                case "Pickup Expiry Date" -> {
                    // we don't know these elements
                }
                case "Acknowledged Fee Amount" -> {
                    // we don't know these elements
                }
                case "Paid Fee Amount" -> {
                    // we don't know these elements
                }
            }
        }
        return response;
    }

    /**
     * RequestId takes precedence over ItemId when both are present; a message with neither is
     * rejected.
     */
    private Loan getLoanFromRequest(LookupRequest request) throws NcipException, ItemNotFoundException {
        if (request.getRequestId() != null) {
            return ncipRequestIdToLoanConverter.convert(request.getRequestId());
        } else if (request.getItemId() != null) {
            return ncipItemIdToLoanConverter.convert(request.getItemId());
        } else {
            // bad NCIP message format
            throw new NcipException("Missing request identifier", Texts.ofNative("No requestId nor itemId in NCIP LookupRequest"));
        }
    }
}
