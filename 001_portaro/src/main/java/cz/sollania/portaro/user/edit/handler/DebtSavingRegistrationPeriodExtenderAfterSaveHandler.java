package cz.sollania.portaro.user.edit.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.registration.AutoExtendRegistrationPeriodCommand;
import cz.sollania.portaro.user.registration.RegistrationExtensionProcessor;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Gives a newly registered reader (the save created the user, his reader account without registration
 * expiration) his first registration period right after the save, as the first-commit
 * RegistrationPeriodExtendingUserSaver did; the fee is left as his debt (the processor it is given runs
 * no listeners, as that saver extended directly: no discount offer or pay form stops it). An existing reader whose
 * registration has no end keeps it so. Readers whose category is one of the department's
 * not-auto-extending categories are left to be extended by hand.
 */
@RequiredArgsConstructor
public class DebtSavingRegistrationPeriodExtenderAfterSaveHandler implements AfterSaveHandler<User> {

    @NonNull private final RegistrationExtensionProcessor registrationExtensionProcessor;
    @NonNull private final ContextualProvider<Department, List<ReaderCategory>> notAutoExtendingCategoriesProvider;

    @Override
    public void handle(@NonNull User savedUser, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, boolean creation) {
        if (!creation) {
            return;
        }
        List<ReaderRole> newReaderAccounts = savedUser.roleStream(ReaderRole.class)
                .filter(readerRole -> readerRole.getRegistrationExpirationDate().isEmpty())
                .toList();
        if (newReaderAccounts.isEmpty()) {
            return;
        }
        List<ReaderCategory> notAutoExtendingCategories = notAutoExtendingCategoriesProvider.getOn(ctx);
        boolean notAutoExtending = notAutoExtendingCategories != null && newReaderAccounts.stream()
                .anyMatch(readerRole -> notAutoExtendingCategories.contains(readerRole.getReaderCategory()));
        if (notAutoExtending) {
            return;
        }
        registrationExtensionProcessor.autoExtendRegistrationPeriod(new AutoExtendRegistrationPeriodCommand(
                savedUser, currentAuth.getActiveUser(), ctx, currentAuth, true, false));
    }
}
