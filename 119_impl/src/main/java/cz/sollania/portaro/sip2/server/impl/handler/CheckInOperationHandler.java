/*
 * Serves a SIP2 check-in. It fills a response that starts as not-ok with institution, item,
 * location, title, print line and sort bin data, then finds the exemplar's LENT loan. The loan is
 * returned through the returning service only when a sort bin exists and, unless the department
 * allows returning reserved records, no waiting loans exist for the record. The private helpers
 * run in a fixed order: active loan lookup, waiting-loan count, security-checked return, then
 * screen message choice. A missing loan or sort bin gives a not-ok response, while failures from
 * loading, permissions, the reservation rule and returning are thrown out of handle.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.returning.CannotReturnThisWayRecordIsReservedByAnotherUserException;
import cz.sollania.portaro.loan.returning.LoanReturnCommand;
import cz.sollania.portaro.loan.returning.ReturningResult;
import cz.sollania.portaro.loan.returning.ReturningService;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckinServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckinServerResponse;
import cz.sollania.portaro.sip2.server.impl.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.server.impl.ExemplarBasedSip2Item;
import cz.sollania.portaro.sip2.server.impl.Sip2DocumentPrinter;
import cz.sollania.portaro.sip2.server.impl.Sip2ServerSecurityActions;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CheckInOperationHandler implements DepartmentedSip2Handler<Sip2CheckinServerRequest, Sip2CheckinServerResponse> {

    @NonNull private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
    /**
     * A per-department switch. When it is false, an item whose record has any waiting loan cannot
     * be checked in through SIP2.
     */
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> bookedRecordsReturningEnabledProvider;

    @NonNull private final Sip2ItemLoader sip2ItemLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;

    /**
     * Counts a record's loans within the department context, narrowed by extra search parameters.
     * Here it is used only with the waiting loan states.
     */
    @NonNull
    private final ItemCustomizableContextualSearchFunction<Record, Department, Integer> familyDepartmentedRecordLoansCountLoader;

    @NonNull private final SecurityManager securityManager;
    @NonNull private final SortBinNumberLoader sortBinNumberLoader;
    @NonNull private final ReturningService returningService;
    @NonNull private final ContextualFunction<BasicUser, Department, String> basicUserToPatronIdentifierConverter;
    @NonNull private final Sip2DocumentPrinter sip2DocumentPrinter;
    @NonNull private final ContextualLocaleLocalizer<Department> localizer;

    @Override
    public void handle(
            @NonNull Sip2CheckinServerRequest request,
            @NonNull Sip2CheckinServerResponse response,
            @NonNull Department ctx,
            @NonNull Department terminalDepartment,
            @NonNull UserAuthentication currentAuth
    ) {
        // Defaults are set first so that every early return below still leaves a filled, not-ok
        // response that echoes the item identifier. Only a completed return sets ok and
        // resensitize to true.
        response.setOk(false);
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setItemIdentifier(request.getItemIdentifier());
        response.setResensitize(false);
        response.setMagneticMedia(false);
        response.setAlert(false);
        // Everything below needs the item's exemplar, so items that are not exemplar-based go to
        // the cast helper with this message.
        ExemplarBasedSip2Item item = ObjectUtil.cast(
                sip2ItemLoader.getItem(request.getItemIdentifier()), ExemplarBasedSip2Item.class,
                () -> "Given SIP2 item does not have an physical exemplar"
        );
        response.setPermanentLocation(String.valueOf(item.exemplar().getLocation().getId()));
        response.setTitleIdentifier(sip2DocumentPrinter.getTitleIdentifier(item));
        response.setPrintLine(sip2DocumentPrinter.getDocumentAndExemplarPrintLine(item.document(), request.getItemIdentifier()));

        // The sort bin is loaded before the loan lookup, so the response carries it even for an
        // exemplar that is not lent. An empty result leaves the field unset.
        Optional<Integer> sortBinNumberOpt = sortBinNumberLoader.getSortBinNumber(item.exemplar().getId(), ctx);
        sortBinNumberOpt.ifPresent(sortBinNumber -> response.setSortBin(String.valueOf(sortBinNumber)));

        Optional<Loan> loanOpt = getActiveLoan(item);
        // The item is not lent, so the response stays not-ok, with a fixed screen message and no
        // patron identifier.
        if(loanOpt.isEmpty()) {
            log.warn("SIP2 CheckIn request for not lended exemplar {}", item);
            response.setScreenMessage("Exemplar neni vypujcen");
            return;
        }

        Loan loan = loanOpt.get();
        // Any failure to derive the patron identifier is only logged, so check-in continues
        // without that field.
        try {
            response.setPatronIdentifier(
                    basicUserToPatronIdentifierConverter.getOn(loan.getUser(), ctx)
            );
        }
        catch (Exception e) {
            log.error("Probably missing patron identifier value", e);
        }

        // Without a sort bin the loan is not returned and ok stays false, although the patron
        // identifier may already be set.
        if(sortBinNumberOpt.isEmpty()) {
            // nemame sortbin -> error response
            return;
        }

        // Because of short-circuiting, waiting loans are counted only when the department
        // disallows returning reserved records. Example: with the switch false and a count of 2,
        // the exception is thrown; with the switch true, no count is made and the return proceeds.
        if(!bookedRecordsReturningEnabledProvider.getOn(ctx) && hasWaitingLoan(item, ctx)) {
            throw new CannotReturnThisWayRecordIsReservedByAnotherUserException(item.document());
        }

        // A thrown exception skips the ok and resensitize updates below, so the response keeps its
        // not-ok defaults.
        ReturningResult result = returnLoan(loan, ctx, terminalDepartment, currentAuth);
        response.setOk(true);
        response.setResensitize(true);

        response.setScreenMessage(
                localizer.localize(
                    getScreenMessage(result),
                    ctx
                )
        );

    }

    private Optional<Loan> getActiveLoan(ExemplarBasedSip2Item item) {
        // Searches loans by this exemplar's id, limited to the LENT state, and yields at most one.
        return loanSearchLoader.getMaxOne(StaticParamsModifier.of(
                LoanConstants.SearchParams.EXEMPLAR, List.of(item.exemplar().getId()),
                LoanConstants.SearchParams.LOAN_STATE, List.of(LoanState.LENT)
        ));
    }

    private boolean hasWaitingLoan(ExemplarBasedSip2Item item, @NonNull Department ctx) {
        Integer count = familyDepartmentedRecordLoansCountLoader.getOn(
                item.document(),
                StaticParamsModifier.of(LoanConstants.SearchParams.LOAN_STATE, LoanState.allWaiting()),
                ctx
        );
        // Any count of one or more means the record has a waiting loan.
        return count > 0;
    }

    private ReturningResult returnLoan(
            @NonNull Loan loan,
            @NonNull Department ctx,
            @NonNull Department terminalDepartment,
            @NonNull UserAuthentication currentAuth
    ) throws Sip2HandleException {
        // Permission is checked against the loan before a command is built, so a denied request
        // never reaches the returning service.
        securityManager.throwIfCannot(Sip2ServerSecurityActions.SIP2_LOAN_RETURN, currentAuth, ctx, loan);
        try {
            // The 1 and the twelve true values are positional constructor arguments, so their
            // meaning depends entirely on the parameter order of LoanReturnCommand.
            LoanReturnCommand command = new LoanReturnCommand(
                    loan,
                    terminalDepartment,
                    ctx,
                    currentAuth,
                    1,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true
            );
            return returningService.returnLoan(command);
        }
        catch (AppserverErrorResponseException e) {
            // The same text is passed on with the original exception as cause. Exceptions of other
            // types pass through unchanged.
            throw new Sip2HandleException(e.getText(), e);
        }
    }

    private Text getScreenMessage(ReturningResult result) {
        // The choice depends only on whether the result names a waiting loan. Both message codes
        // are localized by the caller with the department context.
        if(result.waitingLoan() == null) {
            return Texts.ofMessageCoded("sip2.returning.SuccessfullyReturned");
        }
        else {
            return Texts.ofMessageCoded("sip2.returning.SuccessfullyReturnedWithWaitingLoan");
        }
    }
}
