/*
 * Handles an NCIP RequestItem message by scanning its mixed content list for a UserId and an
 * ItemId and resolving them to a user and an exemplar. It then sends a standard loan request for
 * the exemplar's record, with the desired building limited to the exemplar's department. On
 * success the original content is copied unchanged into the response. A missing element raises
 * NcipException "Invalid request format", and failures with user-friendly text raise NcipException
 * "Problem while requesting".
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.loan.request.StandardLoanRequestImpl;
import cz.sollania.portaro.loan.request.StandardLoanRequestService;
import cz.sollania.portaro.ncip.NcipException;
import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.handler.UnwrappedHandler;
import cz.sollania.portaro.ncip.impl.convert.NcipUserIdToUserConverter;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.RequestItem;
import cz.sollania.portaro.ncip.schema.RequestItemResponse;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class RequestItemHandler implements UnwrappedHandler<RequestItem, RequestItemResponse> {

    @NonNull private final StandardLoanRequestService standardLoanRequestService;
    /**
     * Loads the exemplar's record by UUID, since the loan request is made for the record rather
     * than for the exemplar.
     */
    @NonNull private final ByIdLoadable<Record, UUID> nonDetailedDocumentLoader;
    @NonNull private final Converter<ItemId, Exemplar> ncipItemIdToExemplarConverter;
    @NonNull private final NcipUserIdToUserConverter ncipUserIdToUserConverter;

    @Override
    public RequestItemResponse handleRequestObject(NcipRequest<RequestItem> request) {

        val response = new RequestItemResponse();

        List<Object> content = request.getMessage().getContent();

        User user = null;
        Exemplar exemplar = null;
        // Every element is examined. If several UserId or ItemId elements occur, each one is
        // converted and the last one wins, and elements of other types are ignored here but still
        // echoed on success.
        for (Object c : content) {
            if (c instanceof UserId userId) {
                user = ncipUserIdToUserConverter.convert(request.getDepartment(), userId);
            }
            if (c instanceof ItemId itemId) {
                exemplar = ncipItemIdToExemplarConverter.convert(itemId);
            }
        }

        if (user != null && exemplar != null) {
            try {
                request(user, exemplar);
                // The content is copied only after sendRequest returns, so the response is filled
                // only for a request that went through.
                response.getContent().addAll(content);
            } catch (Exception e) {
                if (e instanceof UserFriendlyException ufe) {
                    throw new NcipException(e, "Problem while requesting", ufe.getText());
                }
                throw e;
            }
        }
        else {
            // For example, a message holding only a UserId leaves the exemplar null and lands
            // here.
            throw new NcipException("Invalid request format", Texts.ofNative("Expected both UserId and ItemId elements"));
        }

        return response;

    }

    private void request(User requester, Exemplar exemplar) {

        // The exemplar contributes only its record id and its department, so the request names the
        // document, not this particular copy.
        final Record document = nonDetailedDocumentLoader.getById(exemplar.getRecordId());

        final StandardLoanRequestImpl req = new StandardLoanRequestImpl(
                requester,
                List.of(new LoanRequestItem(document))
        );

        // Limits the desired buildings to the single department that holds the exemplar.
        req.setDesiredBuildings(List.of(exemplar.getDepartment()));
        // Sets the flag to ignore whether the document was loaned in the past.
        req.setIgnoreDocumentWasLoanedInPast(true);

        standardLoanRequestService.sendRequest(req);

    }

}
