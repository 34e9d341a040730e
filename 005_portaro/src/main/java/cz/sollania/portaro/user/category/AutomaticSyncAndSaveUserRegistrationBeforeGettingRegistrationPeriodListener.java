package cz.sollania.portaro.user.category;

import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.registration.AutoExtendRegistrationPeriodCommand;
import cz.sollania.portaro.user.registration.BeforeGettingRegistrationPeriodListener;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Before the extension is computed (its fee depends on the reader category), the extended user's
 * automatically resolved reader category is brought up to date and saved when it changed. The save
 * runs no after-save handlers, so it does not start another registration extension.
 */
@RequiredArgsConstructor
public class AutomaticSyncAndSaveUserRegistrationBeforeGettingRegistrationPeriodListener implements BeforeGettingRegistrationPeriodListener {

    @NonNull private final UserEditationFactory userEditationFactory;
    @NonNull private final UserLoader userLoader;

    @Override
    public void handle(@NonNull AutoExtendRegistrationPeriodCommand command) {
        userEditationFactory.ofExistingUser(userLoader.getUser(command.extendedUser()), command.ctx(), command.currentAuth())
                .synchronize()
                .skipAfterSaveHandlers()
                .saveIfModified();
    }
}
