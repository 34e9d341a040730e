/*
 * Contract for reading a reader's loans and MVS requests page by page, with each list method
 * paired with a size method for the same selection. Every method takes the current department and
 * authentication, so an implementation can limit which departments' loans are visible.
 * SearchingLoansProviderService in this package serves the loan methods and throws on the MVS
 * ones.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.mvs.MvsRequest;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.NonNull;

/**
 * Vypujcky a MVS zadanky ctenare.
 */
public interface LoansProviderService {

    /**
     * The only list method that takes explicit states and sorting. The fixed-state methods below
     * can be expressed through it, as SearchingLoansProviderService does.
     */
    List<Loan> getLoans(@NonNull User lender, @NonNull List<LoanState> loanStates, @NonNull Sorting sorting, @NonNull Range range, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth);

    /**
     * Counts the same selection as getLoans without paging, so it can serve as the total for its
     * pages.
     */
    int getLoansSize(@NonNull User lender, @NonNull List<LoanState> loanStates, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth);

    /**
     * Vypujcene (stav LENT).
     */
    List<Loan> getActiveLoans(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth);

    /**
     * Paired with getActiveLoans. Like every size method here, it takes no Range.
     */
    int getActiveLoansSize(User lender, Department currentDepartment, UserAuthentication currentAuth);

    /**
     * Cekajici (rezervace, objednavky, fronta).
     */
    List<Loan> getWaitingLoans(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth);

    int getWaitingLoansSize(User lender, Department currentDepartment, UserAuthentication currentAuth);

    /**
     * Vracene.
     */
    List<Loan> getEndedLoans(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth);

    int getEndedLoansSize(User lender, Department currentDepartment, UserAuthentication currentAuth);

    /**
     * The MVS methods return MvsRequest instead of Loan. In SearchingLoansProviderService each of
     * them throws UnsupportedOperationException.
     */
    List<MvsRequest> getMvsZadanky(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth);

    int getMvsZadankySize(User lender, Department currentDepartment, UserAuthentication currentAuth);

    List<MvsRequest> getAllActiveByLibrary(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth);

    int getAllActiveByLibrarySize(User lender, Department currentDepartment, UserAuthentication currentAuth);

    List<MvsRequest> getAllPassiveByLibrary(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth);

    int getAllPassiveByLibrarySize(User lender, Department currentDepartment, UserAuthentication currentAuth);
}
