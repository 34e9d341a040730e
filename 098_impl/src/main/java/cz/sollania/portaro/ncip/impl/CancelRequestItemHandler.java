/*
 * Cancels a waiting loan request named in an NCIP CancelRequestItem message. The loan comes from
 * the first RequestId in the message. Without one, it is found by searching waiting loans of the
 * user in the first UserId for the record of the exemplar in the first ItemId. The same UserId, if
 * any, decides whose authority the cancellation runs under; the cancellation service then performs
 * it, and its failures are turned into NcipExceptions.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.cancellation.CancellationService;
import cz.sollania.portaro.loan.cancellation.NotCancellableException;
import cz.sollania.portaro.ncip.NcipException;
import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.handler.UnwrappedHandler;
import cz.sollania.portaro.ncip.impl.convert.NcipUserIdToUserConverter;
import cz.sollania.portaro.ncip.schema.CancelRequestItem;
import cz.sollania.portaro.ncip.schema.CancelRequestItemResponse;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.RequestId;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class CancelRequestItemHandler implements UnwrappedHandler<CancelRequestItem, CancelRequestItemResponse> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    @NonNull
    private final Converter<ItemId, Exemplar> ncipItemIdToExemplarConverter;
    @NonNull
    private final Converter<RequestId, Loan> ncipRequestIdToloanConverter;
    @NonNull
    private final CancellationService cancellationService;
    @NonNull
    private final NcipUserIdToUserConverter ncipUserIdToUserConverter;

    @Override
    public CancelRequestItemResponse handleRequestObject(NcipRequest<CancelRequestItem> request) {
        // The loan is resolved before the authentication is built, so a message with no RequestId
        // that also lacks a UserId or ItemId fails with an invalid-format error before any
        // cancellation is attempted.
        Loan loanRequestToCancel = getLoanRequestFromRequest(request);
        UserAuthentication currentAuth = getCurrentAuth(request);
        cancelLoanRequest(loanRequestToCancel, currentAuth, request.getDepartment());
        
        CancelRequestItemResponse response = new CancelRequestItemResponse();
        // The response has no content of its own; every element of the incoming message,
        // identifiers included, is copied into it.
        response.getContent().addAll(request.getMessage().getContent());
        return response;
    }

    private UserAuthentication getCurrentAuth(NcipRequest<CancelRequestItem> request) {
        // A user given by UserId is treated as fully authenticated; without a UserId the
        // cancellation runs as anonymous.
        return findUserInRequest(request).map(CurrentAuth::createWithAbsoluteAuthenticity).orElseGet(CurrentAuth::createAsAnonymous);
    }

    private void cancelLoanRequest(@NonNull Loan loanRequestToCancel, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment) {
        try {
            cancellationService.cancelWaitingLoan(loanRequestToCancel, currentDepartment, currentAuth);
        } catch (NotCancellableException e) {
            throw new NcipException(e, "Item cannot be cancelled",
                    Texts.ofNative("Request is in process and cannot be already cancelled"));
        } catch (Exception e) {
            // Other failures that carry user-facing text keep that text in the NcipException;
            // anything else propagates unchanged.
            if (e instanceof UserFriendlyException e2) {
                throw new NcipException(e, "Problem while cancelling request", e2.getText());
            } else {
                throw e;
            }
        }
    }

    private Loan getLoanRequestFromRequest(NcipRequest<CancelRequestItem> request) {
        // Streams are lazy, so only the first RequestId is converted; a converter that returns
        // null makes requireNonNull throw rather than fall through to the lender search.
        return request.getMessage().getContent().stream()
                .filter(RequestId.class::isInstance)
                .map(RequestId.class::cast)
                .map(requestId -> Objects.requireNonNull(ncipRequestIdToloanConverter.convert(requestId)))
                .findFirst()
                .orElseGet(() -> getLoanRequestToCancelByLenderAndExemplar(request));
    }

    private Loan getLoanRequestToCancelByLenderAndExemplar(NcipRequest<CancelRequestItem> request) {
        Optional<User> lender = findUserInRequest(request);
        Optional<Exemplar> exemplar = findExemplarInRequest(request);
        if (!lender.isEmpty() && !exemplar.isEmpty()) {
            // The search matches on the exemplar's record, not the exemplar itself, so a waiting
            // request by this user for another copy of the same record also qualifies.
            return loanSearchLoader.getOne("Last loan request", p -> {
                p.set(LoanConstants.SearchParams.LENDER, List.of(lender.get()));
                p.set(RecordConstants.SearchParams.RECORD, List.of(exemplar.get().getRecordId()));
                p.set(LoanConstants.SearchParams.LOAN_STATE, LoanState.allWaiting());
            });
        } else {
            throw new NcipException("Invalid request format", Texts.ofNative("Expected both UserId and ItemId elements"));
        }
    }

    /**
     * Used both by the fallback search and by getCurrentAuth, so the first UserId may be converted
     * twice in one request.
     */
    private Optional<User> findUserInRequest(NcipRequest<CancelRequestItem> request) {
        return request.getMessage().getContent().stream()
                .filter(UserId.class::isInstance)
                .map(UserId.class::cast)
                .map(userId -> Objects.requireNonNull(ncipUserIdToUserConverter.convert(request.getDepartment(), userId)))
                .findFirst();
    }

    /**
     * As with users, only the first ItemId counts and a null conversion raises a
     * NullPointerException.
     */
    private Optional<Exemplar> findExemplarInRequest(NcipRequest<CancelRequestItem> request) {
        return request.getMessage().getContent().stream()
                .filter(ItemId.class::isInstance)
                .map(ItemId.class::cast)
                .map(itemId -> Objects.requireNonNull(ncipItemIdToExemplarConverter.convert(itemId)))
                .findFirst();
    }

    
}
