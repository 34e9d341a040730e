/*
 * Handles a SIP2 renew-all request for one patron. It resolves the patron, checks the renew
 * permission against that patron, and loads every renewable loan of the patron in the departments
 * the caller may see for the context. It then renews them in one batch through RenewalService. The
 * batch result fills the renewed and unrenewed counts and the item identifier lists. It also
 * builds one localized "renewed / not renewed" summary, which is used as both the print line and
 * the screen message. Negative defaults are written first, before any step that can throw.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.renewal.MultipleRenewalResult;
import cz.sollania.portaro.loan.renewal.RenewalAllCommand;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewAllServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewAllServerResponse;
import cz.sollania.portaro.sip2.server.impl.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.server.impl.Sip2ServerSecurityActions;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
@Slf4j
public class RenewAllOperationHandler implements DepartmentedSip2Handler<Sip2RenewAllServerRequest, Sip2RenewAllServerResponse> {

	/**
	 * Resolved per context department and written to the response before anything else.
	 */
	@NonNull
	private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
	@NonNull
	private final ContextualLocaleLocalizer<Department> localizer;

	@NonNull
	private final Sip2UserLoader sip2UserLoader;
	@NonNull
	private final SecurityManager securityManager;
	@NonNull
	private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
	@NonNull
	private final AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
	@NonNull
	private final RenewalService renewalService;
	/**
	 * Built inline rather than injected, and shared by both item lists, so renewed and unrenewed
	 * items are identified the same way.
	 */
	@NonNull
	private final Converter<@NonNull Loan, @NonNull String> sip2LoanToItemIdentifierConverter = new Sip2LoanToItemIdentifierConverter();

	@Override
	public void handle(@NonNull Sip2RenewAllServerRequest request, @NonNull Sip2RenewAllServerResponse response, @NonNull Department ctx, @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth) {
		response.setInstitutionId(institutionIdProvider.getOn(ctx));

		// Defaults are set before the patron lookup, the permission check and the renewal, all of
		// which can throw.
		response.setOk(false);
		response.setRenewedCount(0);
		response.setUnrenewedCount(0);

		BasicUser lender = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);

		MultipleRenewalResult renewalResult = renewAllLoans(terminalDepartment, ctx, currentAuth, lender);

		response.setRenewedCount(renewalResult.successRenewals().size());
		response.setUnrenewedCount(renewalResult.failedRenewals().size());
		// Ok means at least one renewal succeeded. For example, 2 renewed and 3 failed gives true,
		// but a patron with no renewable loans gives false with both counts 0.
		response.setOk(!renewalResult.successRenewals().isEmpty());

		// The summary is the renewed label with its count, a slash, then the not-renewed label
		// with its count, e.g. "<renewed> 2 / <not renewed> 3".
		String message = "%s %s / %s %s".formatted(
				localizer.localize(Texts.ofMessageCoded("SIP2.Prodlouzeno"), ctx),
				renewalResult.successRenewals().size(),
				localizer.localize(Texts.ofMessageCoded("SIP2.NeProdlouzeno"), ctx),
				renewalResult.failedRenewals().size())
		;

		response.setPrintLine(message);
		response.setScreenMessage(message);

		// Identifiers follow the order of the result lists, so each list matches its count.
		response.setRenewedItems(
				renewalResult.successRenewals().stream()
						.map(renewal -> sip2LoanToItemIdentifierConverter.convert(renewal.loan()))
						.toList()
		);
		response.setUnrenewedItems(
				renewalResult.failedRenewals().stream()
						.map(failedRenewal -> sip2LoanToItemIdentifierConverter.convert(failedRenewal.loan()))
						.toList()
		);

	}

	private MultipleRenewalResult renewAllLoans(@NonNull Department renewingDepartment, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, BasicUser lender) {
		// The permission is checked before the search, so a refused caller never triggers a loan
		// search or a renewal.
		securityManager.throwIfCannot(Sip2ServerSecurityActions.SIP2_LOAN_RENEW, currentAuth, ctx, lender);

		List<Loan> loansToRenew = getLoansToRenew(lender, ctx, currentAuth);

		// The terminal department is passed as the renewing department, separately from the
		// context department.
		return renewalService.renewAll(new RenewalAllCommand(loansToRenew, renewingDepartment, ctx, currentAuth, true));
	}

	private List<Loan> getLoansToRenew(@NonNull BasicUser lender, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
		// RangePaging.forAll loads all matching loans with no page limit. The department filter
		// comes from the departments the authentication may access for this context.
		return loanSearchLoader.getContent(
				RangePaging.forAll(),
				StaticParamsModifier.of(
						CoreSearchParams.DEPARTMENT, loanAuthContextualDepartmentsLoader.getAll(currentAuth, ctx),
						LoanConstants.SearchParams.LENDER, List.of(lender),
						LoanConstants.SearchParams.LOAN_STATE, LoanState.renewable()
				)
		);
	}

}
