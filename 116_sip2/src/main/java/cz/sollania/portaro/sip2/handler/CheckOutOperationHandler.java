/*
 * Handles a SIP2 check-out: it resolves the exemplar, its document and the patron, runs the
 * configured lending checker, then lends through the lending service and reports the due date. The
 * response is first filled as a failure and switched to ok only after lending succeeds. Errors
 * from the checker or from lending propagate as exceptions, and an already-lent-by-the-same-user
 * error first sets renewalOk on the response.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.result.InternalLendingResult;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.exceptions.ExemplarAlreadyLentBySameUserException;
import cz.sollania.portaro.loan.lending.exceptions.ReaderHasBlockedTransactionsException;
import cz.sollania.portaro.loan.lending.exceptions.UserHasOverdueNoticesException;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sip2.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.Sip2Constants;
import cz.sollania.portaro.sip2.Sip2Util;
import cz.sollania.portaro.sip2.adapter.CheckOutSip2Request;
import cz.sollania.portaro.sip2.adapter.CheckOutSip2Response;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CheckOutOperationHandler implements DepartmentedSip2Handler<CheckOutSip2Request, CheckOutSip2Response> {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
    @NonNull
    private final Sip2UserLoader sip2UserLoader;
    @NonNull
    private final Sip2ExemplarLoader sip2ExemplarLoader;
    /**
     * Validation run before lending; it signals rejection by throwing, so a normal return means
     * the lending may proceed.
     */
    @NonNull
    private final LendingChecker lendingChecker;
    @NonNull
    private final LendingService lendingService;
    @NonNull
    private final Sip2DocumentLoader sip2DocumentLoader;

    @Override
    public void handle(@NonNull CheckOutSip2Request request, @NonNull CheckOutSip2Response response,
                       @NonNull Department ctx, @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth) {
        // Failure defaults come first, so any exception below leaves ok and desensitize false, and
        // renewalOk false except in the same-user case.
        response.setOk(false);
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setPatronIdentifier(request.getPatronIdentifier());
        response.setItemIdentifier(request.getItemIdentifier());

        response.setDesensitize(false);
        response.setRenewalOk(false);
        // Magnetic media is left null here rather than false, unlike in check-in.
        response.setMagneticMedia(null);

        Exemplar exemplar = sip2ExemplarLoader.getExemplar(request.getItemIdentifier());
        Record document = sip2DocumentLoader.getDocument(exemplar);
        response.setTitleIdentifier(Sip2Util.getTitleIdentifier(document));

        // The patron is resolved after the exemplar and document, so an unknown item fails before
        // the user lookup.
        BasicUser lender = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);

        // Any checker throwing here stops the check-out before the lending service is called.
        lendingChecker.check(lender, document, exemplar, ctx, currentAuth);

        try {
            InternalLendingResult result = lend(exemplar, lender, ctx, terminalDepartment, currentAuth);
            response.setDueDate(result.dueDate());
            // The print line is the document and exemplar line followed by " do:" and the due date
            // formatted with LOCAL_DATE_FORMATTER.
            response.setPrintLine("%s do:%s".formatted(
                    Sip2Util.getDocumentAndExemplarPrintLine(document, request.getItemIdentifier()),
                    Sip2Constants.LOCAL_DATE_FORMATTER.format(result.dueDate())));
            response.setOk(true);
            response.setDesensitize(true); // TODO mb resensitize?
            response.setScreenMessage("Pujceno OK");
        } catch (ExemplarAlreadyLentBySameUserException e) {
            // Marks the response as a renewal case before rethrowing, so a caller that still sends
            // this response carries renewalOk true.
            response.setRenewalOk(true);
            throw e;
        }
    }

    /**
     * Issues an InternalLendingCommand in which the lender is passed twice, and casts the
     * service's result to InternalLendingResult. The fixed flag arguments make every SIP2
     * check-out use the same lending options.
     */
    private InternalLendingResult lend(Exemplar exemplar, BasicUser lender, @NonNull Department ctx,
                               @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth)
            throws Sip2HandleException {
        try {
            return (InternalLendingResult) lendingService.lend(new InternalLendingCommand(exemplar, lender, lender, terminalDepartment, ctx, currentAuth, 1,
                    null, true, false, true, false, true,
                    true, true, true, true, true, true, true,
                    false, false, false, false, false, false,
                    true, true, true));
        } catch (ReaderHasBlockedTransactionsException e) {
            // Blocked transactions and overdue notices get their own message codes, each paired
            // with the exception's message, ahead of the general appserver handler, which keeps
            // the error's own text.
            throw new Sip2HandleException(Texts.ofMessageCodedOrNative("SIP2.User2", e.getMessage()), e);
        } catch (UserHasOverdueNoticesException e) {
            throw new Sip2HandleException(Texts.ofMessageCodedOrNative("SIP2.User4", e.getMessage()), e);
        } catch (AppserverErrorResponseException e) {
            throw new Sip2HandleException(e.getText(), e);
        }
    }
}
