/*
 * Renews one lent item for a patron over SIP2. The response starts as a failure that echoes the
 * request identifiers. The handler then resolves the patron, checks permission, resolves the
 * exemplar and its record, finds that patron's LENT loan for the exemplar and renews it. Only then
 * does it fill in the due date, print line and success flags. Lookup and renewal failures surface
 * as Sip2HandleException, which carries a screen message. The ctx department drives the
 * institution id, patron lookup, permission check, localization and both departments of the
 * renewal command.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ProvidedLocaleLocalizer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants.SearchParams;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.renewal.RenewalCommand;
import cz.sollania.portaro.loan.renewal.RenewalResult;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sip2.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.Sip2SecurityActions;
import cz.sollania.portaro.sip2.Sip2Util;
import cz.sollania.portaro.sip2.adapter.RenewSip2Request;
import cz.sollania.portaro.sip2.adapter.RenewSip2Response;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.commons.localization.Texts.ofDateWithoutTime;
import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;
import static cz.sollania.portaro.commons.localization.Texts.ofMessageCodedWithLocalizedArgs;
import static cz.sollania.portaro.commons.localization.Texts.ofNative;
import static cz.sollania.portaro.commons.localization.Texts.ofNumber;
import static cz.sollania.portaro.sip2.Sip2Util.getTitleIdentifier;

/**
 * Renewal of a loan limited to a single exemplar
 */
@AllArgsConstructor
@Slf4j
public class RenewOperationHandler implements DepartmentedSip2Handler<RenewSip2Request, RenewSip2Response> {

    /**
     * Maps the context department to the institution id that is echoed in every response.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> institutionIdProvider;

    @NonNull
    private final ProvidedLocaleLocalizer<Department> localizer;

    @NonNull
    private final Sip2UserLoader sip2UserLoader;

    @NonNull
    private final Sip2ExemplarLoader sip2ExemplarLoader;

    @NonNull
    private final SecurityManager securityManager;

    /**
     * Queried in getLoan with fixed exemplar, lender and state filters.
     */
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;

    @NonNull
    private final RenewalService renewalService;

    @NonNull
    private final Sip2DocumentLoader sip2DocumentLoader;

    @Override
    public void handle(@NonNull RenewSip2Request request, @NonNull RenewSip2Response response,
                       @NonNull Department ctx, @NonNull Department terminalDepartment,
                       @NonNull UserAuthentication currentAuth) {

        // All flags start negative, so if any later step throws, the response object still reports
        // not ok, no desensitize and no renewal.
        response.setOk(false);
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setPatronIdentifier(request.getPatronIdentifier());
        response.setItemIdentifier(request.getItemIdentifier());
        response.setDesensitize(false); // If we were successful, we will set to true later
        response.setRenewalOk(false);
        response.setMagneticMedia(null);

        // An unknown patron identifier throws Sip2HandleException here, before any permission
        // check or item lookup.
        BasicUser lender = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);

        // Tests that we can renew books of someone assigned to this department
        // TODO implement test that we can renew this particular loan
        securityManager.throwIfCannot(Sip2SecurityActions.SIP2_LOAN_RENEW, currentAuth, ctx, lender);

        // An item identifier that matches no exemplar throws Sip2HandleException from
        // Sip2ExemplarLoader.
        Exemplar exemplar = sip2ExemplarLoader.getExemplar(request.getItemIdentifier());

        // Set title of document to response
        Record document = sip2DocumentLoader.getDocument(exemplar);
        // The title is set before the loan lookup, so it stays on the response even when no loan
        // is found or the renewal is refused.
        response.setTitleIdentifier(getTitleIdentifier(document));

        // Only a LENT loan of this exemplar held by this patron qualifies; a loan of the same item
        // held by another patron is not found.
        Loan loan = getLoan(exemplar, lender);
        RenewalResult renewalResult = renewSingle(loan, ctx, currentAuth);

        // The due date comes from the renewal result, not from the loan as it was before renewing.
        response.setDueDate(renewalResult.returnDate());
        // The print line is the document and exemplar line, one space, then the localized message
        // built from the date-only return date and the renewal count.
        response.setPrintLine("%s %s".formatted(
                Sip2Util.getDocumentAndExemplarPrintLine(document, request.getItemIdentifier()),
                localizer.localize(
                        //TODO in the future consider hard-setting to CZ
                        ofMessageCodedWithLocalizedArgs("loan.ProdlouzenoDoXYteProdlouzeni",
                                ofDateWithoutTime(renewalResult.returnDate()),
                                ofNumber(renewalResult.renewalsCount())
                        ), ctx
                )
        ));

        // Success flags are reached only after every step above has returned without throwing.
        response.setOk(true);
        response.setDesensitize(true);
        response.setRenewalOk(true);
        response.setScreenMessage(localizer.localize(ofMessageCoded("SIP2.ProdlouzenoOK"), ctx));

    }

    /**
     * Looks up the loan of the exemplar loaned by the user
     *
     * @param exemplar
     * @param lender
     * @return Existing loan
     * @throws Sip2HandleException when no loan was found
     */
    private Loan getLoan(@NonNull Exemplar exemplar, BasicUser lender) {
        // Each filter is a single-element list, so the search targets exactly one exemplar, one
        // lender and the LENT state.
        Optional<Loan> loan = loanSearchLoader.getMaxOne(StaticParamsModifier.of(
                SearchParams.EXEMPLAR, List.of(exemplar.getId()),
                SearchParams.LENDER, List.of(lender),
                SearchParams.LOAN_STATE, List.of(LoanState.LENT)
        ));
        // An empty result becomes Sip2HandleException with a native screen text, plus a log
        // message that names both the exemplar and the lender.
        return loan.orElseThrow(() -> new Sip2HandleException(ofNative("Vypujcka neexistuje"), "No loan found by exemplar %s and lender %s".formatted(exemplar, lender)));
    }

    /**
     * Passes the same department as both department arguments of RenewalCommand.
     */
    private RenewalResult renewSingle(@NonNull Loan loan,
                                      @NonNull Department department,
                                      @NonNull UserAuthentication currentAuth) {
        try {
            return renewalService
                    .renew(new RenewalCommand(loan, department, department, currentAuth));
        } catch (AppserverErrorResponseException e) {
            // The appserver's own text becomes the screen message, so a refused renewal shows its
            // reason on the terminal; the original exception is kept as cause.
            throw new Sip2HandleException(e.getText(), e);
        }
    }
}
