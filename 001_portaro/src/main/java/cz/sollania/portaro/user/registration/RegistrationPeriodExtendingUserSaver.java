/*
 * Decorates another user saver so that creating a reader with no registration expiration date also
 * extends the registration period right after the save.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class RegistrationPeriodExtendingUserSaver implements Saver<UserSaveRequest<?>> {

    @NonNull
    private final Saver<UserSaveRequest<?>> delegate;
    @NonNull
    private final RegistrationPeriodExtender debtSavingRegistrationPeriodExtender;

    @Override
    public void save(UserSaveRequest<?> req) {
        // The delegate saves first, so the extender works on a user that already exists.
        delegate.save(req);
        // Thanks to the short-circuit, isExpirationDatePresent runs only for a created user with
        // at least one reader account.
        if (req.creation() && !req.user().getReaderAccounts().isEmpty() && !isExpirationDatePresent(req)) {
            User activeUser = req.currentAuth().getActiveUser();
            debtSavingRegistrationPeriodExtender.autoExtendRegistrationPeriod(req.user(), activeUser, req.currentDepartment());
        }
    }

    private boolean isExpirationDatePresent(UserSaveRequest<?> req) {
        // Exactly one reader account is required; with more, the exception comes after the
        // delegate has already saved.
        if (req.user().getReaderAccounts().size() != 1) {
            throw new IllegalStateException("Extending registration period doesn't expect more than one Reader Account");
        } else {
            return req.user().getReaderAccounts().get(0).getRegistrationExpirationDate().isPresent();
        }
    }
}
