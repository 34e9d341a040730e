/*
 * Syncs one user in one department by loading the foreign record, passing it through a filter,
 * saving it, and turning the save outcome into a success item result. A record that is missing, or
 * one the filter drops, ends in an ItemNotFoundException carrying the identifier, so no skipped or
 * failed result is built here. The saver receives the command's two activation flags unchanged.
 */
package cz.sollania.portaro.ext.synchronizer.single;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.filters.ForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.result.ItemSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.SyncResolveMode;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationSaveResult;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class LoadingAndSavingDepartmentedForeignSystemUserSynchronizer implements DepartmentedForeignSystemUserSynchronizer {

    @NonNull private final ForeignSystemSingleUserLoader foreignSystemSingleUserLoader;
    @NonNull private final ForeignSystemUserSaver foreignSystemUserSaver;
    @NonNull private final ForeignSystemUserFilter foreignSystemUserFilter;

    /**
     * Synchronize user on specified department
     */
    @Override
    public ItemSyncResult<User, ?> synchronizeUserOn(@NonNull ConcreteUserSyncCommand command, Department ctx, UserAuthentication currentAuth) {
        // The department goes to the loader as well as to the saver, so the loading is
        // department-aware.
        Optional<UserRecordEditationCommand<PersonEditationCommand>> loadedUser = foreignSystemSingleUserLoader.getForeignUserFromServer(command.getIdentifier(), ctx);
        if (loadedUser.isEmpty()){
            throw new ItemNotFoundException("Foreign system user", command.getIdentifier(), Texts.ofNative("User by identifier %s does not exist".formatted(command.getIdentifier())));
        }
        // An empty Optional from the filter means the loaded user is excluded from syncing.
        Optional<UserRecordEditationCommand<PersonEditationCommand>> filteredLoadedUser = filterUser(loadedUser.get());
        if (filteredLoadedUser.isEmpty()){
            throw new ItemNotFoundException("Foreign system user", command.getIdentifier(), Texts.ofNative("User by identifier %s was filtered by ACME filter".formatted(command.getIdentifier())));
        }
        UserEditationSaveResult<?> saveResults = foreignSystemUserSaver.saveForeignSystemUser(
                filteredLoadedUser.get(),
                ctx,
                currentAuth,
                command.isTryToActivateNew(),
                command.isTryToActivateExisting()
        );
        // The cast narrows the wildcard so the saved user can be read as a User when building the
        // result.
        return createSyncResult(ctx, (UserEditationSaveResult<? extends User>) saveResults);
    }

    private Optional<UserRecordEditationCommand<PersonEditationCommand>> filterUser(UserRecordEditationCommand<PersonEditationCommand> loadedUser) {
        return foreignSystemUserFilter.filter(loadedUser);
    }

    private ItemSyncResult<User, ?> createSyncResult(Department ctx, UserEditationSaveResult<? extends User> saveResult) {
        SyncResolveMode syncWay = getSyncWay(saveResult);
        // The note is always left null here.
        return ItemSyncResult.success(ctx, saveResult.user(), syncWay, null);
    }

    /**
     * An update gives UPDATED whatever the user's active state. A creation gives CREATED when the
     * new user is active and DRAFT_CREATED when it is not.
     */
    private SyncResolveMode getSyncWay(UserEditationSaveResult<? extends User> saveResult) {
        if (!saveResult.creation()) { return SyncResolveMode.UPDATED; }
        if (saveResult.user().isActive()) { return SyncResolveMode.CREATED; }
        return SyncResolveMode.DRAFT_CREATED;
    }
}
