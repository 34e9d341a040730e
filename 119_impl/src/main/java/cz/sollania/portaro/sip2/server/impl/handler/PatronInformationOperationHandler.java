/*
 * Answers a SIP2 patron information request by first letting the patron-status handler fill the
 * shared response, then adding item lists and contact details. All of the patron's non-relic loans
 * are loaded once, and each item list is taken from that single list in memory by a loan predicate
 * and turned into item identifiers. Home address, email and phone come from the full user record.
 * When automatic renewal is on for the department, renewable loans not yet renewed today are
 * renewed, and the screen message is replaced with a localized count of the results.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.renewal.MultipleRenewalResult;
import cz.sollania.portaro.loan.renewal.RenewalAllCommand;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.loan.renewal.SkippedRenewal;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sip2.server.adapter.PatronStatusSip2ServerRequestCompatible;
import cz.sollania.portaro.sip2.server.adapter.PatronStatusSip2ServerResponseCompatible;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronInformationServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronInformationServerResponse;
import cz.sollania.portaro.sip2.server.impl.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.server.impl.Sip2ServerSecurityActions;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.Email;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.time.ZoneId;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.loan.Loan.getActiveLoanPredicate;
import static cz.sollania.portaro.loan.Loan.getExpiredLoanPredicate;
import static cz.sollania.portaro.loan.Loan.getNotReadyWaitingLoanPredicate;
import static cz.sollania.portaro.loan.Loan.getOverdueNoticedLoanPredicate;
import static cz.sollania.portaro.loan.Loan.getReadyWaitingLoanPredicate;
import static cz.sollania.portaro.loan.Loan.getRenewableStatusLoanPredicate;
import static cz.sollania.portaro.loan.Loan.getTodayRenewedLoanPredicate;

@Slf4j
@RequiredArgsConstructor
public class PatronInformationOperationHandler implements DepartmentedSip2Handler<
        Sip2PatronInformationServerRequest,
        Sip2PatronInformationServerResponse
        > {

    /**
     * Delegate that sets the status part of the response. It runs before anything else in handle,
     * so fields it sets can later be overwritten here, as the screen message is.
     */
    @NonNull
    private final DepartmentedSip2Handler<PatronStatusSip2ServerRequestCompatible, PatronStatusSip2ServerResponseCompatible> patronStatusOperationHandler;
    @NonNull
    private final Sip2UserLoader sip2UserLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> nonDetailedLoanSearchLoader;
    @NonNull
    private final AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
    @NonNull
    private final UserByBasicUserLoader userLoader;
    @NonNull
    private final ContactManager contactManager;
    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;
    /**
     * Per-department switch. When it is true, every patron information request also tries to renew
     * the patron's loans.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> automaticRenewalEnabledProvider;
    @NonNull
    private final RenewalService renewalService;
    /**
     * Initialized at declaration, so Lombok's generated constructor leaves it out and callers
     * cannot supply another converter.
     */
    @NonNull
    private final Converter<@NonNull Loan, @NonNull String> sip2LoanToItemIdentifierConverter = new Sip2LoanToItemIdentifierConverter();
    @NonNull
    private final SecurityManager securityManager;
    /**
     * Zone that decides what "today" means in the today-renewed predicate, both when picking loans
     * to renew and when reporting skipped ones.
     */
    @NonNull
    private final Provider<ZoneId> timeZoneProvider;

    @Override
    public void handle(
            @NonNull Sip2PatronInformationServerRequest request,
            @NonNull Sip2PatronInformationServerResponse response,
            @NonNull Department ctx,
            @NonNull Department terminalDepartment,
            @NonNull UserAuthentication currentAuth
    ) {
        patronStatusOperationHandler.handle(request, response, ctx, terminalDepartment, currentAuth);
        // The patron identifier is resolved in the ctx department. The full User is loaded next
        // because roles, addresses and contacts are read from it.
        BasicUser bu = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);
        User user = userLoader.getUser(bu);

        // The only loan search in this handler. Every list below filters this same result, so the
        // lists cannot disagree about which loans exist.
        List<Loan> loans = getAllNonRelicLoans(ctx, currentAuth, bu);

        List<String> activeLoans = filterAndMapLoans(loans, getActiveLoanPredicate());
        response.setChargedItems(activeLoans);
        // Without a reader role on ctx, the limit falls back to 9999. The same limit is used for
        // overdue items below.
        response.setChargedItemsLimit(getReaderRoleLoanCountLimit(ctx, user));

        // The active predicate is combined with the expired one, so a loan only counts as overdue
        // while it is still active.
        List<String> expiredLoans = filterAndMapLoans(loans, getActiveLoanPredicate().and(getExpiredLoanPredicate()));
        response.setOverdueItems(expiredLoans);
        response.setOverdueItemsLimit(getReaderRoleLoanCountLimit(ctx, user));

        List<String> overdueNotices = filterAndMapLoans(loans, getActiveLoanPredicate().and(getOverdueNoticedLoanPredicate()));
        response.setFineItems(overdueNotices); // todo: Ziskat skutecne vypocitanou pokutu
        response.setRecallItems(overdueNotices); // todo: Vyresit, kde se vypocitavaji rezervace, ktere mohou byt nabeznute

        List<String> notReadyWaitingLoans = filterAndMapLoans(loans, getNotReadyWaitingLoanPredicate());
        response.setUnavailableHoldItems(notReadyWaitingLoans);

        List<String> readyWaitingLoans = filterAndMapLoans(loans, getReadyWaitingLoanPredicate());
        response.setHoldItems(readyWaitingLoans);
        response.setHoldItemsLimit(getReaderRoleReservationCountLimit(ctx, user));

        // Only the first address is used. An empty address list leaves the home address unset.
        Optional<UserAddress> firstUserAddress = ListUtil.firstOrEmptyOptional(user.getAddresses());
        firstUserAddress.ifPresent(address -> response.setHomeAddress(localizer.localize(address.address().getTextWithoutState(), ctx)));

        Optional<String> email = contactManager.getEmail(user).map(Email::value);
        email.ifPresent(response::setEmailAddress);

        Optional<Contact> firstPhoneNumber = ListUtil.firstOrEmptyOptional(user.getPhoneNumbers());
        firstPhoneNumber.ifPresent(phoneNumber -> response.setHomePhoneNumber(phoneNumber.getValue()));

        // The message gets the number of renewals that did not fail and the size of the whole
        // renewable-status list. That list still includes loans already renewed today, which
        // renewAll reports as skipped.
        if (automaticRenewalEnabledProvider.getOn(ctx)) {
            var renewableStatusLoans = ListUtil.filter(loans, getRenewableStatusLoanPredicate());
            var renewalResult = renewAll(terminalDepartment, ctx, currentAuth, user, renewableStatusLoans);
            response.setScreenMessage(
                    localizer.localize(
                            Texts.ofArgumentedMessageCoded("loan.renewal.TodayRenewedXOfY", renewalResult.notFailedRenewalsCount(), renewableStatusLoans.size()),
                            ctx
                    )
            );
        }
    }

    /**
     * Splits the renewable-status loans into loans to renew now and loans already renewed today.
     * It returns one result that holds the renewal outcomes plus the skipped loans.
     */
    private MultipleRenewalResult renewAll(
            Department renewingDepartment,
            Department ctx,
            UserAuthentication currentAuth,
            User user,
            List<Loan> renewableStatusLoans
    ) {
        // Loans already renewed today are held back from the renewal call. The step after the try
        // block adds them as skipped instead.
        var possibleToRenew = ListUtil.filter(renewableStatusLoans, getTodayRenewedLoanPredicate(timeZoneProvider.get()).negate());
        MultipleRenewalResult multipleRenewalResult;
        try {
            // A missing renewal permission does not escape as an exception. The catch marks every
            // candidate as failed, so the patron information response is still completed.
            securityManager.throwIfCannot(Sip2ServerSecurityActions.SIP2_LOAN_RENEW, currentAuth, ctx, user);
            multipleRenewalResult = renewalService.renewAll(
                    new RenewalAllCommand(
                            possibleToRenew,
                            renewingDepartment,
                            ctx,
                            currentAuth,
                            true
                    )
            );
        } catch (AccessDeniedException e) {
            multipleRenewalResult = MultipleRenewalResult.ofAllFailed(possibleToRenew, e);
        }
        // loans already renewed today are reported as skipped
        multipleRenewalResult.addAllSkipped(
                ListUtil.filter(renewableStatusLoans, getTodayRenewedLoanPredicate(timeZoneProvider.get())).stream()
                        .map(SkippedRenewal::new)
                        .toList()
        );
        return multipleRenewalResult;
    }

    /**
     * Uses the first ReaderRole the user has on the department and reads its category's loan count
     * limit. It returns 9999 when the user has no such role.
     */
    private Integer getReaderRoleLoanCountLimit(Department currentDepartment, User user) {
        return user.roleStreamOn(ReaderRole.class, currentDepartment)
                .findFirst()
                .map(readerRole -> readerRole.getReaderCategory().getLoanCountLimit())
                .orElse(9999);
    }

    /**
     * Same role lookup as the loan limit, but it reads the reservations limit. It also falls back
     * to 9999.
     */
    private Integer getReaderRoleReservationCountLimit(Department currentDepartment, User user) {
        return user.roleStreamOn(ReaderRole.class, currentDepartment)
                .findFirst()
                .map(readerRole -> readerRole.getReaderCategory().getReservationsCountLimit())
                .orElse(9999);
    }

    /**
     * Loads every matching loan with no paging limit. The department filter is the set of
     * departments the current authentication reaches from ctx, and the lender is this patron only.
     */
    private List<Loan> getAllNonRelicLoans(@NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull BasicUser user) {
        return nonDetailedLoanSearchLoader.getContent(
                RangePaging.forAll(),
                (MapBackedParams p) -> {
                    p.set(CoreSearchParams.DEPARTMENT, loanAuthContextualDepartmentsLoader.getAll(currentAuth, ctx));
                    p.set(LoanConstants.SearchParams.LENDER, List.of(user));
                    p.set(LoanConstants.SearchParams.LOAN_STATE, LoanState.allNonRelic());
                }
        );
    }

    /**
     * Keeps the loans' order and maps each matching loan to its SIP2 item identifier with the
     * shared converter.
     */
    private List<String> filterAndMapLoans(List<Loan> loans, Predicate<Loan> predicate) {
        return loans.stream().filter(predicate).map(sip2LoanToItemIdentifierConverter::convert).toList();
    }
}
