/*
 * Exports a user's active loans by reusing an exporter for loan lists. The basic user is loaded
 * into a full user, and that user's active loans are fetched with Range.forAll() for the given
 * department and authentication. The resulting list is handed to the delegate with the same locale
 * and stream consumer. getType reports BasicUser as the input type this exporter accepts.
 */
package cz.sollania.portaro.loan.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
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

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Poskytuje seznam aktivnich vypujcek uzivatele
 */
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class UserActiveLoansExporterDelegatingToLoansExporter implements Exporter<BasicUser> {

    @NonNull Exporter<List<Loan>> delegate;

    @NonNull LoansProviderService loansProviderService;

    @NonNull UserByBasicUserLoader userLoader;

    @Override
    public void export(@NonNull BasicUser object, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {

        // The full User is needed because the loan provider takes a User, not a BasicUser.
        User user = userLoader.getUser(object);

        List<Loan> loans = loansProviderService.getActiveLoans(user, Range.forAll(), ctx, currentAuth);

        delegate.export(loans, currentAuth, ctx, locale, streamConsumer);
    }

    public TypeDescriptor getType() {
        return TypeDescriptor.valueOf(BasicUser.class);
    }

}
