/*
 * Synchronizes all users that a foreign system reports for one department. The loader returns user
 * edit commands. Each command goes through the filter, and the ones that pass are saved; the
 * result of each item is collected into one bulk result. A user the filter rejects becomes a
 * skipped result. A validation failure during save is logged and becomes a failed result, so the
 * rest of the batch continues. Any other exception thrown by the saver leaves the whole call.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.filters.ForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.ItemSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.SyncResolveMode;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationSaveResult;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import jakarta.validation.ConstraintViolationException;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class LoadingAndSavingDepartmentedForeignSystemSynchronizer implements DepartmentedForeignSystemSynchronizer<User> {

    @NonNull
    private final ForeignSystemUserLoader foreignSystemUserLoader;
    @NonNull
    private final ForeignSystemUserSaver foreignSystemUserSaver;
    @NonNull
    private final ForeignSystemUserFilter foreignSystemUserFilter;

    @Override
    public BulkSyncResult<User> synchronizeAllOn(Department ctx, UserAuthentication currentAuth) {
        var loadedUsers = foreignSystemUserLoader.getForeignUsersFromServer(ctx, currentAuth);
        // The results keep the order of the loaded commands, with exactly one result for each
        // command, whether it was skipped, failed or saved.
        List<ItemSyncResult<User, ?>> syncResults = ListUtil.convert(loadedUsers, userEditationRequest -> syncSingle(ctx, currentAuth, userEditationRequest));
        return new BulkSyncResult<>(syncResults);
    }

    private ItemSyncResult<User, ?> syncSingle(Department ctx, UserAuthentication currentAuth, UserRecordEditationCommand<PersonEditationCommand> userEditationRequest) {
        // The filter result only decides whether the item is saved. The unfiltered command is what
        // gets saved below.
        var filtered = foreignSystemUserFilter.filter(userEditationRequest);
        if (filtered.isEmpty()) {
            return ItemSyncResult.skipped(ctx, userEditationRequest);
        } else {
            try {
                var saveResult = foreignSystemUserSaver.saveForeignSystemUser(userEditationRequest, ctx, currentAuth, true, true);
                return createSyncResult(ctx, saveResult);
            } catch (ConstraintViolationException e) {
                // The command is passed as a second placeholder argument, and the exception is the
                // final argument, so the stack trace is logged as well.
                log.error("Cannot sync user {} ({}) due to validation exception", userEditationRequest.userEditationCommand().getId(), userEditationRequest, e);
                return ItemSyncResult.failed(ctx, userEditationRequest, e);
            }
        }
    }

    private ItemSyncResult<User, ?> createSyncResult(Department ctx, UserEditationSaveResult<? extends User> saveResult) {
        // A new active user gives CREATED and a new inactive user gives DRAFT_CREATED. An existing
        // user gives UPDATED whatever its active state.
        var syncWay = saveResult.creation() ? (saveResult.user().isActive() ? SyncResolveMode.CREATED : SyncResolveMode.DRAFT_CREATED) : SyncResolveMode.UPDATED;
        return ItemSyncResult.success(ctx, saveResult.user(), syncWay, null);
    }

}
