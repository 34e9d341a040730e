/*
 * Serves a reader's loans through the loan search. createParams fixes the lender, the states and
 * the departments visible to the current authentication; getLoans and getLoansSize run the search,
 * and the fixed-state methods delegate to them. Both return nothing when loans are disabled for
 * the current department. When forbidden record ids are configured, the search runs unpaged and
 * paging is applied in memory after filtering, so counts and pages agree.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.mvs.MvsRequest;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Vypujcky ctenare vyhledane na oddelenich, jejichz vypujcky jsou z kontextoveho oddeleni videt. Kde
 * jsou vypujcky vypnute, zadne nejsou. Vypujcky zakazanych zaznamu se nevraci ani nepocitaji. Pozadavky MVS tato
 * sluzba neposkytuje (jsou v MvsRequestLoaderu).
 */
@RequiredArgsConstructor
public class SearchingLoansProviderService implements LoansProviderService {

    @NonNull private final ContextualProvider<Department, @NonNull LoanSetting> loanSettingProvider;
    @NonNull private final PageSearchLoader<MapBackedParams, Loan, RangePaging> loanSearchLoader;
    @NonNull private final AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
    /**
     * Record ids whose loans are hidden. An empty list lets the search itself do the paging and
     * counting.
     */
    @NonNull private final List<UUID> forbiddenRecordIds;

    @Override
    public List<Loan> getLoans(@NonNull User lender, @NonNull List<LoanState> loanStates, @NonNull Sorting sorting, @NonNull Range range, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        // Only the current department's setting is checked, not the settings of the searched
        // departments.
        if (!loanSettingProvider.getOn(currentDepartment).isEnabled()) {
            return List.of();
        }
        MapBackedParams params = createParams(lender, loanStates, currentDepartment, currentAuth);
        // Without forbidden ids the search pages directly, converting Range to RangePaging with
        // the same page number and size.
        if (forbiddenRecordIds.isEmpty()) {
            return loanSearchLoader.getPage(RangePaging.of(range.getPageNumber(), range.getPageSize()), SortingItem.ofSimpleId(sorting.getId()), params).getItems();
        }
        // Every matching loan is loaded, loans whose document id is forbidden are dropped, and
        // range.applyTo pages the rest. For example, 25 matches with 5 forbidden leave 20, and the
        // pages are cut from those 20.
        return range.applyTo(loanSearchLoader.getPage(RangePaging.forAll(), SortingItem.ofSimpleId(sorting.getId()), params).getItems().stream()
                .filter(loan -> !forbiddenRecordIds.contains(loan.getDocument().getId())))
                .toList();
    }

    @Override
    public int getLoansSize(@NonNull User lender, @NonNull List<LoanState> loanStates, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        // The same disabled check as in getLoans, so the size and the list agree at zero.
        if (!loanSettingProvider.getOn(currentDepartment).isEnabled()) {
            return 0;
        }
        MapBackedParams params = createParams(lender, loanStates, currentDepartment, currentAuth);
        if (forbiddenRecordIds.isEmpty()) {
            return loanSearchLoader.getTotalElements(params);
        }
        // The sorting does not affect the count. Filtering the full result keeps the count equal
        // to what getLoans pages through.
        return (int) loanSearchLoader.getPage(RangePaging.forAll(), SortingItem.ofSimpleId("id"), params).getItems().stream()
                .filter(loan -> !forbiddenRecordIds.contains(loan.getDocument().getId()))
                .count();
    }

    @Override
    public List<Loan> getActiveLoans(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        // Active means only the LENT state, sorted by the id sorting.
        return getLoans(lender, List.of(LoanState.LENT), Sorting.ofIdAsNativeText("id"), range, currentDepartment, currentAuth);
    }

    @Override
    public int getActiveLoansSize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        return getLoansSize(lender, List.of(LoanState.LENT), currentDepartment, currentAuth);
    }

    @Override
    public List<Loan> getWaitingLoans(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        // Waiting covers the five states of LoanState.allWaiting, including queue positions.
        return getLoans(lender, LoanState.allWaiting(), Sorting.ofIdAsNativeText("id"), range, currentDepartment, currentAuth);
    }

    @Override
    public int getWaitingLoansSize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        return getLoansSize(lender, LoanState.allWaiting(), currentDepartment, currentAuth);
    }

    @Override
    public List<Loan> getEndedLoans(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        // Ended loans are those in the RETURNED state.
        return getLoans(lender, List.of(LoanState.RETURNED), Sorting.ofIdAsNativeText("id"), range, currentDepartment, currentAuth);
    }

    @Override
    public int getEndedLoansSize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        return getLoansSize(lender, List.of(LoanState.RETURNED), currentDepartment, currentAuth);
    }

    @Override
    public List<MvsRequest> getMvsZadanky(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        // Every MVS method of the interface throws here, so callers holding this class as a
        // LoansProviderService must not call them.
        throw new UnsupportedOperationException("MVS requests are provided by MvsRequestLoader");
    }

    @Override
    public int getMvsZadankySize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        throw new UnsupportedOperationException("MVS requests are provided by MvsRequestLoader");
    }

    @Override
    public List<MvsRequest> getAllActiveByLibrary(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        throw new UnsupportedOperationException("MVS requests are provided by MvsRequestLoader");
    }

    @Override
    public int getAllActiveByLibrarySize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        throw new UnsupportedOperationException("MVS requests are provided by MvsRequestLoader");
    }

    @Override
    public List<MvsRequest> getAllPassiveByLibrary(User lender, Range range, Department currentDepartment, UserAuthentication currentAuth) {
        throw new UnsupportedOperationException("MVS requests are provided by MvsRequestLoader");
    }

    @Override
    public int getAllPassiveByLibrarySize(User lender, Department currentDepartment, UserAuthentication currentAuth) {
        throw new UnsupportedOperationException("MVS requests are provided by MvsRequestLoader");
    }

    /**
     * The lender goes in as a one-element list, and the state list is passed to the search exactly
     * as given.
     */
    private MapBackedParams createParams(User lender, List<LoanState> loanStates, Department currentDepartment, UserAuthentication currentAuth) {
        return MapBackedParams.build(p -> {
            p.set(LoanConstants.SearchParams.LENDER, List.of(lender));
            p.set(LoanConstants.SearchParams.LOAN_STATE, loanStates);
            // The searched departments come from loanAuthContextualDepartmentsLoader for this
            // authentication and department. They can differ from the single department whose
            // setting was checked.
            p.set(CoreSearchParams.DEPARTMENT, loanAuthContextualDepartmentsLoader.getAll(currentAuth, currentDepartment));
        });
    }
}
