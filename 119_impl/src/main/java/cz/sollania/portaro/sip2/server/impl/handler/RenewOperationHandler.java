/*
 * Handles a SIP2 renew request for a single item. It resolves the patron, checks the renew
 * permission, loads the item, finds the loan behind it, and renews that loan through
 * RenewalService. On success it reports the new due date, a print line and a screen message.
 * Negative flags are set first and become true only after the renewal returns. Renewal errors are
 * rethrown as Sip2HandleException so their text becomes the screen message.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.renewal.RenewalCommand;
import cz.sollania.portaro.loan.renewal.RenewalResult;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewServerResponse;
import cz.sollania.portaro.sip2.server.impl.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.server.impl.ExemplarBasedSip2Item;
import cz.sollania.portaro.sip2.server.impl.LoanBasedSip2Item;
import cz.sollania.portaro.sip2.server.impl.Sip2DocumentPrinter;
import cz.sollania.portaro.sip2.server.impl.Sip2Item;
import cz.sollania.portaro.sip2.server.impl.Sip2ServerSecurityActions;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class RenewOperationHandler implements DepartmentedSip2Handler<Sip2RenewServerRequest, Sip2RenewServerResponse> {

	@NonNull
	private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
	@NonNull
	private final ContextualLocaleLocalizer<Department> localizer;

	@NonNull
	private final Sip2UserLoader sip2UserLoader;
	@NonNull
	private final Sip2ItemLoader sip2ItemLoader;
	@NonNull
	private final SecurityManager securityManager;
	@NonNull
	private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
	@NonNull
	private final RenewalService renewalService;
	@NonNull
	private final Sip2DocumentPrinter sip2DocumentPrinter;

	@Override
	public void handle(@NonNull Sip2RenewServerRequest request, @NonNull Sip2RenewServerResponse response, @NonNull Department ctx, @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth) {
		// All success flags start false, before any step that can throw, and are set to true only
		// at the end.
		response.setOk(false);

		response.setInstitutionId(institutionIdProvider.getOn(ctx));
		response.setPatronIdentifier(request.getPatronIdentifier());
		// The request's patron and item identifiers are echoed back unchanged.
		response.setItemIdentifier(request.getItemIdentifier());

		response.setDesensitize(false);
		response.setRenewalOk(false);
		response.setMagneticMedia(null);

		BasicUser lender = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);

		// The permission is checked against the lender before the item is loaded or any loan is
		// searched.
		securityManager.throwIfCannot(Sip2ServerSecurityActions.SIP2_LOAN_RENEW, currentAuth, ctx, lender);

		Sip2Item item = sip2ItemLoader.getItem(request.getItemIdentifier());
		// The title identifier is filled before the loan lookup, so it is already on the response
		// even if no loan is found.
		response.setTitleIdentifier(sip2DocumentPrinter.getTitleIdentifier(item));

		Loan loan = getLoan(item, lender);

		RenewalResult renewalResult = renewSingle(loan, terminalDepartment, ctx, currentAuth);

		// The due date is the return date computed by the renewal.
		response.setDueDate(renewalResult.returnDate());

		// The print line is the document-and-exemplar line followed by a localized text with the
		// new return date (without time) and the renewals count.
		response.setPrintLine(
				"%s %s".formatted(
						sip2DocumentPrinter.getDocumentAndExemplarPrintLine(item.document(), request.getItemIdentifier()),
						localizer.localize(
								Texts.ofMessageCodedWithLocalizedArgs("loan.ProdlouzenoDoXYteProdlouzeni", Texts.ofDateWithoutTime(renewalResult.returnDate()), Texts.ofNumber(renewalResult.renewalsCount())),
								ctx
						)
				)
		);
		// These three flags are reached only if getLoan and renewSingle both returned without
		// throwing.
		response.setOk(true);
		response.setDesensitize(true);
		response.setRenewalOk(true);

		response.setScreenMessage(
				localizer.localize(Texts.ofMessageCoded("SIP2.ProdlouzenoOK"), ctx)
		);
	}

	private Loan getLoan(@NonNull Sip2Item item, BasicUser lender) throws Sip2HandleException {
		// A loan-based item already holds its loan, so it is returned directly without a search.
		if (item instanceof LoanBasedSip2Item loanBasedSip2Item) {
			return loanBasedSip2Item.loan();
		} else if (item instanceof ExemplarBasedSip2Item exemplarBasedSip2Item) {
			// For an exemplar-based item, the search is for a loan of that exemplar, held by this
			// lender, in a renewable state. getMaxOne gives at most one result.
			Optional<Loan> loan = loanSearchLoader.getMaxOne(
					StaticParamsModifier.of(
							LoanConstants.SearchParams.EXEMPLAR, List.of(exemplarBasedSip2Item.exemplar().getId()),
							LoanConstants.SearchParams.LENDER, List.of(lender),
							LoanConstants.SearchParams.LOAN_STATE, LoanState.renewable()
					)
			);
			// If no matching loan is found, a Sip2HandleException is thrown with a native screen
			// text and an English technical message.
			return loan.orElseThrow(
					() -> new Sip2HandleException(
							Texts.ofNative("Vypujcka neexistuje"),
							"No loan found by exemplar %s and lender %s".formatted(exemplarBasedSip2Item.exemplar(), lender)
					)
			);
		} else {
			// Any other Sip2Item type is treated as a programming error rather than a request
			// error, so it throws IllegalStateException and not Sip2HandleException.
			throw new IllegalStateException("Unknown Sip2Item type %s".formatted(item.getClass().getSimpleName()));
		}
	}

	private RenewalResult renewSingle(@NonNull Loan loan, @NonNull Department renewingDepartment, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) throws Sip2HandleException {
		try {
			// A refusal from the renewal service arrives as AppserverErrorResponseException. Its
			// text is kept as the screen message and the exception as the cause.
			return renewalService.renew(new RenewalCommand(loan, renewingDepartment, ctx, currentAuth));
		} catch (AppserverErrorResponseException e) {
			throw new Sip2HandleException(e.getText(), e);
		}
	}

}
