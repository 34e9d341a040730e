/*
 * Fetches user editation commands for a department from a foreign system, saves each one that
 * passes a filter, and gathers the per-user outcomes into one bulk result. synchronizeAllOn times
 * the whole fetch with a 30-minute duration and each user's sync with a 3-second duration, both
 * via TimeMeter. syncSingle filters and saves one command, createSyncResult turns the save outcome
 * into a resolve mode, and log passes each result through after an optional debug line. A
 * validation failure on one user becomes a failed result for that user rather than an exception
 * from the whole batch.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.filters.ForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.ItemSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.SyncResolveMode;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationSaveResult;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import jakarta.validation.ConstraintViolationException;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * {@link AuthenticatedContextualBulkSynchronizer} based on loading and saving subtypes of {@link User}
 * via {@link ForeignSystemUserLoader} and {@link ForeignSystemUserSaver}
 */
@RequiredArgsConstructor
@Slf4j
public class LoadingAndSavingAuthenticatedContextualBulkSynchronizer implements AuthenticatedContextualBulkSynchronizer<User> {

    @NonNull
    private final ForeignSystemUserLoader foreignSystemUserLoader;
    @NonNull
    private final ForeignSystemUserSaver foreignSystemUserSaver;
    @NonNull
    private final ForeignSystemUserFilter foreignSystemUserFilter;

    @Override
    public BulkSyncResult<User> synchronizeAllOn(Department ctx, UserAuthentication currentAuth) {
        final List<UserRecordEditationCommand<PersonEditationCommand>> loadedUsers = TimeMeter.measureAndLogAlsoFailed(
                () -> foreignSystemUserLoader.getForeignUsersFromServer(ctx, currentAuth),
                log,
                () -> "Foreign user loading",
                Duration.ofMinutes(30));
        // Each loaded command becomes one result. The timing label names the command's record,
        // taken from its record editation.
        List<ItemSyncResult<User, ?>> syncResults = ListUtil.convert(loadedUsers, userEditationRequest -> {
            return TimeMeter.measureAndLogAlsoFailed(
                    () -> log(syncSingle(ctx, currentAuth, userEditationRequest)),
                    log,
                    () -> "User %s sync".formatted(ObjectUtil.elvis(userEditationRequest.recordEditation(), RecordEditation::getRecord)),
                    Duration.ofSeconds(3));
        });
        return new BulkSyncResult<>(syncResults);
    }

    /**
     * Returns its argument unchanged so it can wrap syncSingle inside the timed lambda. The debug
     * check comes first, so nothing is formatted when debug logging is off.
     */
    private ItemSyncResult<User, UserRecordEditationCommand<PersonEditationCommand>> log(ItemSyncResult<User, UserRecordEditationCommand<PersonEditationCommand>> syncResult) {
        if (!log.isDebugEnabled())
            return syncResult;
        switch (syncResult.way()) {
            case CREATED -> log.debug("Created user {}", syncResult);
            case DRAFT_CREATED -> log.debug("Created draft user {}", syncResult);
            case UPDATED -> log.debug("Updated user {}", syncResult);
            case DELETED -> log.debug("Deleted user {}", syncResult);
            case SKIPPED -> log.debug("Skipped user {}", syncResult);
        }
        return syncResult;
    }

    private ItemSyncResult<User, UserRecordEditationCommand<PersonEditationCommand>> syncSingle(
            Department ctx, UserAuthentication currentAuth, UserRecordEditationCommand<PersonEditationCommand> userEditationRequest
    ) {
        // Only whether the filter returns a value matters here. The request that gets saved is the
        // original userEditationRequest, not the Optional's content.
        final Optional<UserRecordEditationCommand<PersonEditationCommand>> filtered = foreignSystemUserFilter.filter(userEditationRequest);
        if (filtered.isEmpty())
            return ItemSyncResult.skipped(ctx, userEditationRequest);
        log.info("Syncing user request {}", userEditationRequest);
        try {
            UserEditationSaveResult<? extends User> saveResult = foreignSystemUserSaver.saveForeignSystemUser(
                    userEditationRequest,
                    ctx,
                    currentAuth, true, true);
            return createSyncResult(ctx, saveResult);
        } catch (ConstraintViolationException e) {
            log.error("Cannot sync {} due to validation exception", userEditationRequest, e);
            return ItemSyncResult.failed(ctx, userEditationRequest, e);
        }

    }

    private ItemSyncResult<User, UserRecordEditationCommand<PersonEditationCommand>> createSyncResult(
            Department ctx, UserEditationSaveResult<? extends User> saveResult
    ) {
        // The mode is derived from two flags. With creation true and an active user the mode is
        // CREATED. With creation true and an inactive user it is DRAFT_CREATED. With creation
        // false it is UPDATED, whether or not the user is active.
        SyncResolveMode resolveMode = saveResult.creation() ? (saveResult.user().isActive() ? SyncResolveMode.CREATED : SyncResolveMode.DRAFT_CREATED) : SyncResolveMode.UPDATED;
        return ItemSyncResult.success(ctx, saveResult.user(), resolveMode, null);
    }
}
