/*
 * Handles a SIP2 check-in: it finds the exemplar by the item identifier, fills the response with
 * location, title and print line, then looks up the exemplar's current loan and returns it. The
 * response starts as failed, and each early exit (no loan, loan not lent, no sort bin) keeps it
 * that way. Before the return, the patron identifier is filled in and the permission for the
 * return is checked. The loan is returned only once a sort bin id is found, and only then is ok
 * set to true.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ProvidedLocaleLocalizer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.returning.LoanReturnCommand;
import cz.sollania.portaro.loan.returning.ReturningService;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sip2.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.Sip2SecurityActions;
import cz.sollania.portaro.sip2.Sip2Util;
import cz.sollania.portaro.sip2.adapter.CheckInSip2Request;
import cz.sollania.portaro.sip2.adapter.CheckInSip2Response;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CheckInOperationHandler implements DepartmentedSip2Handler<CheckInSip2Request, CheckInSip2Response> {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
    @NonNull
    private final Sip2ExemplarLoader sip2ExemplarLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    @NonNull
    private final SecurityManager securityManager;
    @NonNull
    private final SortBinIdLoader sortBinIdLoader;
    @NonNull
    private final ReturningService returningService;
    @NonNull
    private final Sip2DocumentLoader sip2DocumentLoader;
    /**
     * Turns the loan's user into the patron identifier string for the department; it may throw,
     * which handle tolerates.
     */
    @NonNull
    private final ContextualFunction<BasicUser, Department, String> basicUserToPatronIdentifierConverter;
    @NonNull
    private final ProvidedLocaleLocalizer<Department> localizer;

    @Override
    public void handle(@NonNull CheckInSip2Request request, @NonNull CheckInSip2Response response,
                       @NonNull Department ctx, @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth) {
        // Starts as failure so every early return below reports the check-in as not done.
        response.setOk(false);
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setItemIdentifier(request.getItemIdentifier());

        response.setResensitize(false);
        response.setMagneticMedia(false);
        response.setAlert(false);

        Exemplar exemplar = sip2ExemplarLoader.getExemplar(request.getItemIdentifier());
        // The permanent location is the exemplar's location id written as text.
        response.setPermanentLocation(String.valueOf(exemplar.getLocation().getId()));

        Record document = sip2DocumentLoader.getDocument(exemplar);
        response.setTitleIdentifier(Sip2Util.getTitleIdentifier(document));
        response.setPrintLine(Sip2Util.getDocumentAndExemplarPrintLine(document, request.getItemIdentifier()));

        Optional<Loan> loanOpt = getLoan(exemplar);
        // No loan in a non-relic state means the exemplar is not out, so the check-in ends without
        // changes.
        if (loanOpt.isEmpty()) {
            log.warn("SIP2 CheckIn request for not lended exemplar {}", exemplar);
            response.setScreenMessage("Exemplar neni vypujcen");
            return;
        }
        Loan loan = loanOpt.get();
        // A loan that exists but is in another state is reported with its localized state text,
        // and nothing is returned.
        if (loan.getState() != LoanState.LENT) {
            log.warn("SIP2 CheckIn request for not lended loan {}", loan);
            response.setScreenMessage("Exemplar neni vypujcen (je ve stavu %s)"
                    .formatted(localizer.localize(loan.getStateText(), ctx)));
            return;
        }

        // A failure to derive the patron identifier is only logged, so the check-in goes on with
        // that field unset.
        try {
            response.setPatronIdentifier(basicUserToPatronIdentifierConverter.getOn(loan.getUser(), ctx));
        } catch (Exception e) {
            log.error("Probably missing patron identifier value", e);
        }

        // The permission check comes before the sort bin lookup and the return, so if it throws
        // the loan stays untouched.
        securityManager.throwIfCannot(Sip2SecurityActions.SIP2_LOAN_RETURN, currentAuth, ctx, loan);

        // Without a sort bin id the handler stops here: the loan is not returned and ok stays
        // false.
        Optional<Integer> sortBinIdOpt = sortBinIdLoader.getSortBinId((int) exemplar.getId(), ctx);
        if (sortBinIdOpt.isEmpty()) {
            return;
        }
        response.setSortBin(String.valueOf(sortBinIdOpt.get()));

        // ok, resensitize and the success message are set only after returnLoan completes, so a
        // failure there propagates with ok still false.
        returnLoan(loan, ctx, terminalDepartment, currentAuth);
        response.setOk(true);
        response.setResensitize(true); // TODO mb desensitize?
        response.setScreenMessage("Vraceno OK");
    }

    /**
     * Searches loans for this exemplar id restricted to all non-relic states and expects at most
     * one match.
     */
    private Optional<Loan> getLoan(Exemplar exemplar) {
        return loanSearchLoader.getMaxOne(StaticParamsModifier.of(
                LoanConstants.SearchParams.EXEMPLAR, List.of((int) exemplar.getId()),
                LoanConstants.SearchParams.LOAN_STATE, LoanState.allNonRelic()));
    }

    /**
     * Builds a return command for the loan with the terminal department and the context
     * department, and converts an AppserverErrorResponseException into a Sip2HandleException
     * carrying the same text. The fixed numeric and boolean arguments make every SIP2 return use
     * the same options.
     */
    private void returnLoan(@NonNull Loan loan, @NonNull Department ctx,
                            @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth
    ) throws Sip2HandleException {
        try {
            LoanReturnCommand command = new LoanReturnCommand(
                            loan, terminalDepartment, ctx, currentAuth, 1,
                            true, true, true, true, true, true,
                            true, true, true, true, true, true);
            returningService.returnLoan(command);
        } catch (AppserverErrorResponseException e) {
            throw new Sip2HandleException(e.getText(), e);
        }
    }
}
