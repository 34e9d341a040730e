/*
 * Answers a SIP2 patron information request by first running the patron status handler on the same
 * request and response, then adding item lists and contacts. It loads the patron, fetches all
 * their non-relic loans in the departments the current authentication may see, and splits that one
 * list into charged, overdue, fined or recalled, unavailable hold and ready hold designations.
 * Limits come from the patron's first reader role in the request department. Finally the first
 * address, the email and the first phone number are copied when present.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.commons.localization.ProvidedLocaleLocalizer;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.sip2.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.adapter.PatronInformationSip2Request;
import cz.sollania.portaro.sip2.adapter.PatronInformationSip2Response;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2RequestCompatible;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2ResponseCompatible;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.Email;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor_={@ConstructorProperties({"patronStatusOperationHandler",
        "sip2UserLoader",
        "loanSearchLoader",
        "loanAuthContextualDepartmentsLoader",
        "userLoader",
        "contactManager",
        "localizer"})})
public class PatronInformationOperationHandler implements DepartmentedSip2Handler<PatronInformationSip2Request, PatronInformationSip2Response> {

    // Delegate that fills the patron status part; the information request and response are passed
    // to it directly, so they must be compatible with its status request and response types.
    private final @NonNull DepartmentedSip2Handler<PatronStatusSip2RequestCompatible, PatronStatusSip2ResponseCompatible> patronStatusOperationHandler;
    // Resolves the SIP2 patron identifier to a basic user in the request department.
    private final @NonNull Sip2UserLoader sip2UserLoader;
    private final @NonNull ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    private final @NonNull AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
    // Expands the basic user into the full user whose roles, addresses and phone numbers are read
    // below.
    private final @NonNull UserByBasicUserLoader userLoader;
    private final @NonNull ContactManager contactManager;
    private final @NonNull ProvidedLocaleLocalizer<Department> localizer;

    @Override
    public void handle(
            final @NonNull PatronInformationSip2Request request,
            final @NonNull PatronInformationSip2Response response,
            final @NonNull Department ctx,
            final @NonNull Department terminalDepartment,
            final @NonNull UserAuthentication currentAuth) {

        // Runs first so the status fields are present before the information fields are added on
        // the same response.
        patronStatusOperationHandler.handle(request, response, ctx, terminalDepartment, currentAuth);

        final BasicUser bu = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);
        final User user = userLoader.getUser(bu);

        // One search feeds every list below, so each list is a filter over the same non-relic
        // loans rather than a separate query.
        final List<Loan> loans = getAllNonRelicLoans(ctx, currentAuth, bu);

        final List<String> activeLoans = getActiveLoanDesignations(loans);
        response.setChargedItems(activeLoans);
        // The charged and overdue limits both use the reader category's loan count limit.
        response.setChargedItemsLimit(getReaderRoleLoanCountLimit(ctx, user));

        final List<String> expiredLoans = getExpiredLoanDesignations(loans);
        response.setOverdueItems(expiredLoans);
        response.setOverdueItemsLimit(getReaderRoleLoanCountLimit(ctx, user));

        // The same list, lent loans with at least one overdue notice, fills both the fine and
        // recall item fields.
        final List<String> overdueNotices = getOverdueNoticedDesignations(loans);
        response.setFineItems(overdueNotices);
        response.setRecallItems(overdueNotices);

        final List<String> notReadyWaitingLoans = getNotReadyWaitingLoanDesignations(loans);
        response.setUnavailableHoldItems(notReadyWaitingLoans);

        final List<String> readyWaitingLoans = getReadyWaitingLoanDesignations(loans);
        response.setHoldItems(readyWaitingLoans);
        response.setHoldItemsLimit(getReaderRoleReservationCountLimit(ctx, user));

        // Only the first address and first phone number are sent; an empty list leaves the field
        // unset.
        final Optional<UserAddress> firstUserAddress = ListUtil.firstOrEmptyOptional(user.getAddresses());
        firstUserAddress.ifPresent(address -> response.setHomeAddress(localizer.localize(address.address().getTextWithoutState(), ctx)));
        final Optional<String> email = contactManager.getEmail(user).map(Email::value);
        email.ifPresent(response::setEmailAddress);
        final Optional<Contact> firstPhoneNumber = ListUtil.firstOrEmptyOptional(user.getPhoneNumbers());
        firstPhoneNumber.ifPresent(phoneNumber -> response.setHomePhoneNumber(phoneNumber.getValue()));
    }

    // Takes the first reader role valid in the department and reads its category's loan count
    // limit; with no such role the value 9999 is returned.
    private Integer getReaderRoleLoanCountLimit(final Department currentDepartment, final User user) {
        return user.roleStreamOn(ReaderRole.class, currentDepartment)
                .findFirst()
                .map(readerRole -> readerRole.getReaderCategory().getLoanCountLimit())
                .orElse(9999);
    }

    // Same lookup as the loan limit but reads the reservation count limit, again falling back to
    // 9999 when the user has no reader role in the department.
    private Integer getReaderRoleReservationCountLimit(final Department currentDepartment, final User user) {
        return user.roleStreamOn(ReaderRole.class, currentDepartment)
                .findFirst()
                .map(readerRole -> readerRole.getReaderCategory().getReservationsCountLimit())
                .orElse(9999);
    }

    // Loads every page of the lender's loans in all non-relic states, limited to the departments
    // the authentication may see in the context.
    private List<Loan> getAllNonRelicLoans(final @NonNull Department ctx, final @NonNull UserAuthentication currentAuth, final @NonNull BasicUser user) {
        return loanSearchLoader.getContent(RangePaging.forAll(), p -> {
            p.set(CoreSearchParams.DEPARTMENT, loanAuthContextualDepartmentsLoader.getAll(currentAuth, ctx));
            p.set(LoanConstants.SearchParams.LENDER, List.of(user));
            p.set(LoanConstants.SearchParams.LOAN_STATE, LoanState.allNonRelic());
        });
    }

    // Charged items are the LENT loans; their designations are passed through as returned, without
    // a replacement for null.
    private List<String> getActiveLoanDesignations(final List<Loan> loans) {
        return loans.stream()
                .filter(loan -> loan.getState() == LoanState.LENT)
                .map(Loan::getDesignation)
                .toList();
    }

    // A loan qualifies only while LENT and with an overdue notice count above zero, e.g. a lent
    // loan with 2 notices is listed, one with 0 is not.
    private List<String> getOverdueNoticedDesignations(final List<Loan> loans) {
        return loans.stream()
                .filter(loan -> loan.getState() == LoanState.LENT)
                .filter(loan -> loan.getOverdueNoticesCount() > 0)
                .map(Loan::getDesignation)
                .toList();
    }

    // Overdue items are LENT loans the loan itself reports as expired.
    private List<String> getExpiredLoanDesignations(final List<Loan> loans) {
        return loans.stream()
                .filter(loan -> loan.getState() == LoanState.LENT)
                .filter(Loan::isExpiredLoan)
                .map(Loan::getDesignation)
                .toList();
    }

    // Loans in a waiting state not yet ready for pickup; a null designation is replaced by "N/A"
    // so the list holds no null entries.
    private List<String> getNotReadyWaitingLoanDesignations(final List<Loan> loans) {
        return loans.stream()
                .filter(loan -> LoanState.waiting().contains(loan.getState()))
                .map(Loan::getDesignation)
                .map(designation -> ObjectUtil.firstNotNull(designation, "N/A"))
                .toList();
    }

    // Loans whose state is among the ready-to-pickup states, with the same "N/A" substitution for
    // a missing designation.
    private List<String> getReadyWaitingLoanDesignations(final List<Loan> loans) {
        return loans.stream()
                .filter(loan -> LoanState.readyToPickup().contains(loan.getState()))
                .map(Loan::getDesignation)
                .map(designation -> ObjectUtil.firstNotNull(designation, "N/A"))
                .toList();
    }
}
