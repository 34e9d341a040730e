/*
 * Handles an NCIP RenewItem message: it resolves the user from the message's UserId in the
 * request's department, builds an authentication for that user, resolves the loan from the ItemId,
 * and asks the renewal service to renew it. The new return date and renewal count go into the
 * response, together with the echoed ItemId and a UserId rebuilt from the resolved user. Renewal
 * failures that carry user-facing text are rethrown as an NcipException labelled "Item Not
 * Renewable" with that text. Other exceptions pass through unchanged.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.renewal.RenewalCommand;
import cz.sollania.portaro.loan.renewal.RenewalResult;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.loan.renewal.RenewingCommand;
import cz.sollania.portaro.ncip.NcipException;
import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.XmlUtil;
import cz.sollania.portaro.ncip.handler.UnwrappedHandler;
import cz.sollania.portaro.ncip.impl.convert.NcipUserIdToUserConverter;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.RenewItem;
import cz.sollania.portaro.ncip.schema.RenewItemResponse;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class RenewItemHandler implements UnwrappedHandler<RenewItem, RenewItemResponse> {

    @NonNull private final RenewalService renewalService;
    @NonNull private final Converter<ItemId, Loan> ncipItemIdToLoanConverter;
    @NonNull private final NcipUserIdToUserConverter ncipUserIdToUserConverter;
    /**
     * Turns the resolved user back into an NCIP UserId in the department context, so the response
     * shows the user in this converter's format rather than as the caller sent it.
     */
    @NonNull private final ContextualFunction<BasicUser, Department, UserId> basicUserToNcipUserIdConverter;

    @Override
    public RenewItemResponse handleRequestObject(NcipRequest<RenewItem> request) {

        val response = new RenewItemResponse();
        final Department ctx = request.getDepartment();

        val user = ncipUserIdToUserConverter.convert(ctx, request.getMessage().getUserId());
        // The authentication is built from the resolved user alone and becomes the acting party of
        // the renewal command.
        final UserAuthentication currentAuth = CurrentAuth.createWithAbsoluteAuthenticity(user);

        // Only the renewal call sits inside the try, so anything thrown while resolving the user
        // or the loan propagates without being wrapped.
        final Loan loan = getLoanFromRequest(request.getMessage());

        final RenewalResult renewalResult;
        try {
            renewalResult = renew(currentAuth, loan, ctx);
        } catch (Exception e) {
            // A UserFriendlyException keeps its localized text as the detail of the NCIP problem.
            if (e instanceof UserFriendlyException ufe) {
                throw new NcipException(e, "Item Not Renewable", ufe.getText());
            }
            // Every other exception, checked or not, is rethrown as it is.
            throw e;
        }

        response.setItemId(request.getMessage().getItemId());
        response.setUserId(basicUserToNcipUserIdConverter.getOn(user, ctx));
        // The result's returnDate becomes DateDue and renewalsCount becomes RenewalCount, each
        // converted to its XML type.
        response.setDateDue(XmlUtil.toXmlGregorianCalendar(renewalResult.returnDate()));
        response.setRenewalCount(XmlUtil.toBigInteger(renewalResult.renewalsCount()));

        return response;

    }

    /**
     * Accepts only ItemIds whose identifier type is exactly "Accession Number". The match is case
     * sensitive, so "accession number" or "Barcode" ends in an NcipException that names the
     * rejected type, and the loan converter is never reached.
     */
    private Loan getLoanFromRequest(RenewItem request) {

        final ItemId itemId = request.getItemId();
        final String itemIdentifierType = itemId.getItemIdentifierType().getValue();

        if (itemIdentifierType.equals("Accession Number") || itemIdentifierType.equals("Accession Number")) {
            // ok
        }
        else {
            throw new NcipException("Unsupported item identifier type", Texts.ofNative("Item identifier type \"%s\" is not supported".formatted(itemIdentifierType)));
        }

        return ncipItemIdToLoanConverter.convert(itemId);

    }

    private RenewalResult renew(UserAuthentication currentAuth, Loan loan, Department currentDepartment) {
        // The request's department fills both department arguments of the command, so the renewal
        // is evaluated with that one department in both roles.
        final RenewalCommand req = new RenewalCommand(loan, currentDepartment, currentDepartment, currentAuth);
        return renewalService.renew(req);
    }

}
