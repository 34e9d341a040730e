/*
 * Exports all active loans of one user by turning the requested BasicUser into a full User,
 * fetching that user's active loans for the current department under the current authentication,
 * and handing the list to a wrapped exporter of loan lists. Department, locale and output reader
 * pass through unchanged to the delegate.
 */
package cz.sollania.portaro.loan.export;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamReader;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoansProviderService;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Exporter for active loans of given user.
 * Delegates to wrapped exporter of a list of loans.
 */
@RequiredArgsConstructor
public class UserActiveLoansExporterDelegatingToLoansExporter implements Exporter<BasicUser> {

    @NonNull
    private final Exporter<List<Loan>> delegate;
    @NonNull
    private final LoansProviderService loansProviderService;
    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final UserByBasicUserLoader userLoader;

    @Override
    public void export(@NonNull BasicUser object, Department currentDepartment, Locale locale,
                       FileStreamReader fileStreamReader)
    {
        // The loans provider needs a full User, not the BasicUser passed in.
        User user = userLoader.getUser(object);
        UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
        // Range.forAll requests every active loan, with no paging. The current auth is passed so
        // the provider can apply its own rules.
        List<Loan> loans = loansProviderService.getActiveLoans(user, Range.forAll(), currentDepartment, currentAuth);
        delegate.export(loans, currentDepartment, locale, fileStreamReader);
    }

    /**
     * Reports BasicUser as the accepted input type, matching the generic parameter.
     */
    public TypeDescriptor getType() {
        return TypeDescriptor.valueOf(BasicUser.class);
    }
}
