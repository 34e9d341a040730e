/*
 * Wraps another LoansProviderService as a decorator that enforces one permission before any loan
 * data is read. Every method first runs securityCheck with LOANS_SHOW_USER_LOANS, using the lender
 * as the object being accessed. It then forwards the unchanged arguments to the delegate and
 * returns its result. Both the paged lists and their size counts go through the same check, so a
 * caller without the permission cannot learn even how many loans or requests a lender has.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.mvs.MvsRequest;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class LoansProviderServiceSecurityProxy implements LoansProviderService {
    /**
     * The real provider; only this proxy adds permission checks around it.
     */
    @NonNull
    private final LoansProviderService delegate;
    /**
     * Fully qualified to avoid confusion with java.lang.SecurityManager.
     */
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    /**
     * throwIfCannot throws when the permission is denied, so the delegate call that follows is
     * never reached. The department and authentication are passed along because the permission can
     * depend on where and as whom the request is made.
     */
    private void securityCheck(User lender, Department currentDepartment, UserAuthentication currentAuth){
        securityManager.throwIfCannot(LoanSecurityActions.LOANS_SHOW_USER_LOANS, currentAuth, currentDepartment, lender);
    }

    @Override
    public List<Loan> getLoans(@NonNull User lender, @NonNull List<LoanState> loanStates, @NonNull Sorting sorting, @NonNull Range range, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getLoans(lender, loanStates, sorting, range, currentDepartment, currentAuth);
    }

    @Override
    public int getLoansSize(@NonNull User lender, @NonNull List<LoanState> loanStates, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getLoansSize(lender, loanStates, currentDepartment, currentAuth);
    }

    @Override
    public List<Loan> getActiveLoans(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getActiveLoans(lender, range, currentDepartment, currentAuth);
    }

    @Override
    public int getActiveLoansSize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getActiveLoansSize(lender, currentDepartment, currentAuth);
    }

    @Override
    public List<Loan> getWaitingLoans(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getWaitingLoans(lender, range, currentDepartment, currentAuth);
    }

    @Override
    public int getWaitingLoansSize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getWaitingLoansSize(lender, currentDepartment, currentAuth);
    }

    @Override
    public List<Loan> getEndedLoans(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getEndedLoans(lender, range, currentDepartment, currentAuth);
    }

    @Override
    public int getEndedLoansSize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getEndedLoansSize(lender, currentDepartment, currentAuth);
    }

    /**
     * MVS requests are guarded by the same loans permission as ordinary loans, with no separate
     * action.
     */
    @Override
    public List<MvsRequest> getMvsZadanky(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getMvsZadanky(lender, range, currentDepartment, currentAuth);
    }

    @Override
    public int getMvsZadankySize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getMvsZadankySize(lender, currentDepartment, currentAuth);
    }

    /**
     * The library-wide request lists are still checked against the given lender, using the same
     * action as that lender's own loans.
     */
    @Override
    public List<MvsRequest> getAllActiveByLibrary(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getAllActiveByLibrary(lender, range, currentDepartment, currentAuth);
    }

    @Override
    public int getAllActiveByLibrarySize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getAllActiveByLibrarySize(lender, currentDepartment, currentAuth);
    }

    @Override
    public List<MvsRequest> getAllPassiveByLibrary(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getAllPassiveByLibrary(lender, range, currentDepartment, currentAuth);
    }

    /**
     * Like every other method here, the count is checked exactly as the matching list is.
     */
    @Override
    public int getAllPassiveByLibrarySize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        securityCheck(lender, currentDepartment, currentAuth);
        return delegate.getAllPassiveByLibrarySize(lender, currentDepartment, currentAuth);
    }
}
