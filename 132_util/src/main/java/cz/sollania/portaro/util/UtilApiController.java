/*
 * Spring controller under /api that exposes administrative operations: garbage collection, restart
 * and update, cover searching and transfer, file import, listing of client sessions, service
 * commands, record refresh, draft deletion, SQL queries and database backups. Each handler first
 * asks the inherited securityManager whether the current authentication may perform a given action
 * in the current department. Only after that check passes does the handler delegate to one
 * injected collaborator, and a failed check throws, so the collaborator is never reached. The
 * refresh-records handler instead checks once per requested fond and once per requested record.
 * The handlers keep no mutable state of their own.
 */
package cz.sollania.portaro.util;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.databasebackup.DatabaseBackupService;
import cz.sollania.portaro.databasebackup.DatabaseBackupServiceFactory;
import cz.sollania.portaro.databasebackup.testing.EmptyDataDbDumper;
import cz.sollania.portaro.databasebackup.testing.FailDbDumper;
import cz.sollania.portaro.databasebackup.testing.NonExistingDbDumper;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.importer.FileImportService;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.file.cover.CoverSearchManager;
import cz.sollania.portaro.record.file.cover.CoversTransferService;
import cz.sollania.portaro.record.file.cover.UnfoundCoverDeleter;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.util.RecordRefresher;
import cz.sollania.portaro.record.util.RecordsRefreshCommand;
import cz.sollania.portaro.shutdown.ApplicationRestarter;
import cz.sollania.portaro.update.ApplicationUpdater;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.util.database.DeleteOldRecordDraftsRunner;
import cz.sollania.portaro.util.database.commands.ClearDeletedRecordsParameters;
import cz.sollania.portaro.util.database.commands.ClearDynamicDataParameters;
import cz.sollania.portaro.util.database.commands.ClearRecordParameters;
import cz.sollania.portaro.util.database.commands.DynamicParameters;
import cz.sollania.portaro.util.database.commands.RecordsRefreshRequest;
import cz.sollania.portaro.util.logging.ClientSession;
import cz.sollania.portaro.util.logging.ClientSessionRepository;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.annotation.Nullable;

import java.beans.ConstructorProperties;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Lombok builds a constructor from the final fields in declaration order, and
 * ConstructorProperties names its parameters in the same order. Adding, removing or reordering a
 * field therefore needs the matching change in this name list, or parameters get bound under the
 * wrong names.
 */
@RequestMapping("/api")
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({
        "coverSearchManager",
        "unfoundCoverDeleter",
        "coversTransferService",
        "fileImportService",
        "applicationRestarter",
        "clientSessionRepository",
        "commandRunner",
        "parametrizedCommandRunner",
        "sqlRunner",
        "applicationUpdater",
        "oldRecordDraftsDeleter",
        "dbBackupService",
        "backupServiceFactory",
        "recordRefresher"
}))
@ResponseBody
public class UtilApiController extends GenericApiController {

    // Lombok's NonNull on these final fields makes the generated constructor throw a
    // NullPointerException when any collaborator is missing, so a handler can rely on every field
    // being set.
    @NonNull
    private final CoverSearchManager coverSearchManager;
    @NonNull
    private final UnfoundCoverDeleter unfoundCoverDeleter;
    @NonNull
    private final CoversTransferService coversTransferService;
    @NonNull
    private final FileImportService fileImportService;
    @NonNull
    private final ApplicationRestarter applicationRestarter;
    @NonNull
    private final ClientSessionRepository clientSessionRepository;
    // Runs a named service command against a department; the name comes straight from the request
    // path.
    @NonNull
    private final ContextualConsumer<String, Department> commandRunner;
    // Shared by the three run-with-parameters endpoints, so each of their request body types must
    // be accepted as DynamicParameters.
    @NonNull
    private final ContextualConsumer<DynamicParameters, Department> parametrizedCommandRunner;
    // The result type is left open; runSqlQuery wraps whatever comes back in a Valuable.
    @NonNull
    private final ContextualFunction<String, Department, ?> sqlRunner;
    @NonNull
    private final ApplicationUpdater applicationUpdater;
    // Receives a cutoff instant; runDeleteOldRecordDrafts computes it from the request.
    @NonNull
    private final Consumer<@NonNull Instant> oldRecordDraftsDeleter;
    @NonNull
    private final DatabaseBackupService dbBackupService;
    // Builds one-off backup services for the test modes of runBackupDb, while dbBackupService
    // above handles the default case.
    @NonNull
    private final DatabaseBackupServiceFactory backupServiceFactory;
    @NonNull
    private final RecordRefresher recordRefresher;

    @RequestMapping("/gc/run")
    public ActionResponse runGC(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.SYSTEM_GC, currentAuth, ctx);
        // System.gc is only a request to the JVM, so an ok response does not mean a collection
        // actually ran.
        System.gc();
        return FinishedActionResponse.ok();
    }

    @RequestMapping("/restart")
    public ActionResponse restart(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.SYSTEM_RESTART, currentAuth, ctx);
        applicationRestarter.restart();
        return new FinishedActionResponse(Texts.ofNative("Application restart called"));
    }

    @RequestMapping("/cover-search/run")
    public ActionResponse spustVyhledavaniObalek(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        // Passes both department and authentication, so the search runs in the caller's context.
        coverSearchManager.startCoverSearching(ctx, currentAuth);
        return new FinishedActionResponse(Texts.ofNative("vyhledavani obalek spusteno"));
    }

    @RequestMapping("/cover-search/stop")
    public ActionResponse zastavVyhledavaniObalek(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        // Stopping takes no department or user, unlike starting, so it stops the search regardless
        // of who started it.
        coverSearchManager.zastavVyhledavaniObalek();
        return new FinishedActionResponse(Texts.ofNative("vyhledavani obalek zastaveno"));
    }

    @RequestMapping("/cover-search/delete-unfound")
    public ActionResponse deleteUnfoundCoversDatabase(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        unfoundCoverDeleter.deleteAll();
        return new FinishedActionResponse(Texts.ofNative("Unfound covers database cleared"));
    }

    @RequestMapping("/cover-transfer")
    public ActionResponse runCoverTransfer(@RequestParam("folder") String folder, @RequestParam(value = "filenamePattern", required = false) String idInFilenamePattern, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        // The filename pattern is optional, so a missing parameter arrives as null and goes
        // through notEmptyString before reaching the transfer service.
        coversTransferService.transfer(folder, StringUtil.notEmptyString(idInFilenamePattern), currentAuth, ctx);
        return new FinishedActionResponse(Texts.ofNative("Covers transfer completed"));
    }

    @RequestMapping("/file-import")
    public ActionResponse runFileImport(@RequestParam("filesystem-directory") String dir, @RequestParam("directory") Integer directoryId, @ActiveUser User activeUser, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        // The directory string is a path on the server's filesystem. directoryId must bind to an
        // Integer, so a non-numeric value fails before this method runs.
        fileImportService.importFiles(new File(dir), directoryId, activeUser, currentAuth, ctx);
        return new FinishedActionResponse(Texts.ofNative("Transfer completed"));
    }

    @RequestMapping("/active-client-sessions")
    public List<ClientSession> getActiveClientSessions(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        // Sorts by creation date with o2 compared against o1, giving newest first. For example,
        // sessions created at 10:00 and 11:00 come out as 11:00, then 10:00. The result is an
        // unmodifiable list.
        return List.copyOf(clientSessionRepository.getAllActive().values())
                .stream()
                .sorted((o1, o2) -> o2.getCreationDate().compareTo(o1.getCreationDate()))
                .toList();
    }

    @PostMapping("/service-commands/{command}/run")
    public ActionResponse runServiceCommand(@PathVariable("command") String command, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The command name is passed to the permission check, so permission can differ per
        // command. An unknown name still reaches the check first.
        securityManager.throwIfCannot(SecurityActions.SERVICE_COMMAND_RUN, currentAuth, ctx, command);
        commandRunner.acceptOn(command, ctx);
        return new FinishedActionResponse(Texts.ofNative("Service command %s completed".formatted(command)));
    }

    @PostMapping("/service-commands/clear-dynamic-data/run-with-parameters")
    public ActionResponse runParametrizedServiceCommand(@RequestBody ClearDynamicDataParameters parameters, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Same flow as runServiceCommand, but the command name is read from the request body
        // instead of the path.
        securityManager.throwIfCannot(SecurityActions.SERVICE_COMMAND_RUN, currentAuth, ctx, parameters.getCommandName());
        parametrizedCommandRunner.acceptOn(parameters, ctx);
        return new FinishedActionResponse(Texts.ofNative("Service command %s completed".formatted(parameters.getCommandName())));
    }

    @PostMapping("/service-commands/clear-record/run-with-parameters")
    public ActionResponse runParametrizedClearRecordCommand(@RequestBody ClearRecordParameters parameters, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Spring picks this endpoint by path. The next method has the same name and is told apart
        // only by its parameter type.
        securityManager.throwIfCannot(SecurityActions.SERVICE_COMMAND_RUN, currentAuth, ctx, parameters.getCommandName());
        parametrizedCommandRunner.acceptOn(parameters, ctx);
        return new FinishedActionResponse(Texts.ofNative("Service command %s completed".formatted(parameters.getCommandName())));
    }

    @PostMapping("/service-commands/clear-deleted-records/run-with-parameters")
    public ActionResponse runParametrizedClearRecordCommand(@RequestBody ClearDeletedRecordsParameters parameters, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.SERVICE_COMMAND_RUN, currentAuth, ctx, parameters.getCommandName());
        parametrizedCommandRunner.acceptOn(parameters, ctx);
        return new FinishedActionResponse(Texts.ofNative("Service command %s completed".formatted(parameters.getCommandName())));
    }

    @PostMapping("/service-commands/refresh-records")
    public ActionResponse refreshRecords(@RequestBody RecordsRefreshRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // notNullList lets a request omit either list. Each fond and each record is checked
        // separately, so one forbidden item aborts the whole request before anything is refreshed.
        for (Fond fond : ListUtil.notNullList(request.fonds())) {
            securityManager.throwIfCannot(RecordSecurityActions.RECORD_UTILITY_ACTION_OF_FOND, currentAuth, ctx, fond);
        }
        for (RecordIdFondPair record : ListUtil.notNullList(request.records())) {
            securityManager.throwIfCannot(RecordSecurityActions.RECORD_UTILITY_ACTION_OF_RECORD, currentAuth, ctx, record);
        }

        // Record pairs are reduced to their raw ids through id().id(), and fonds to their ids
        // through getListOfIds. elvis applies each conversion to a list that may be null in the
        // request.
        recordRefresher.process(new RecordsRefreshCommand(
                ObjectUtil.elvis(request.records(), recordIdFondPairs -> ListUtil.convertStrict(recordIdFondPairs, recordIdFondPair -> recordIdFondPair.id().id())),
                ObjectUtil.elvis(request.fonds(), ListUtil::getListOfIds)
        ));
        return new FinishedActionResponse(Texts.ofNative("Service command refresh-records completed"));
    }

    @PostMapping("/delete-old-drafts")
    public ActionResponse runDeleteOldRecordDrafts(@Nullable @RequestBody DeleteOldRecordDraftsRunner.DeleteOldRecordDraftsCommand command, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.SERVICE_COMMAND_RUN, currentAuth, ctx, "delete-old-drafts");

        // A missing body or a missing olderThan gives the current instant as the cutoff. Otherwise
        // the cutoff is that amount before now; for example, an olderThan of seven days yields a
        // cutoff seven days ago.
        Instant olderThanTimestamp = command == null || command.olderThan() == null ? Instant.now() : Instant.now().minus(command.olderThan());
        oldRecordDraftsDeleter.accept(olderThanTimestamp);
        // The cutoff is echoed through Instant's ISO-8601 string form, so the caller sees the
        // exact boundary used.
        return new FinishedActionResponse(Texts.ofNative("Drafts older than %s deleted".formatted(olderThanTimestamp)));
    }

    @GetMapping("/service-commands/sql/run")
    public Valuable<?> runSqlQuery(@RequestParam("sql") String sql, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The SQL text comes from a GET query parameter and is handed to sqlRunner unchanged once
        // the permission check passes.
        securityManager.throwIfCannot(SecurityActions.SERVICE_SQL_QUERY_RUN, currentAuth, ctx);
        return Valuable.fromValue(sqlRunner.getOn(sql, ctx));
    }

    @PostMapping("/update")
    public ActionResponse runUpdate(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Updating is guarded by the same SYSTEM_RESTART permission as restart.
        securityManager.throwIfCannot(SecurityActions.SYSTEM_RESTART, currentAuth, ctx);
        applicationUpdater.update();
        return new FinishedActionResponse(Texts.ofNative("Update called"));
    }

    @PostMapping("/run-backup-db")
    public ActionResponse runBackupDb(@RequestParam("testType") String testType, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.SERVICE_COMMAND_RUN, currentAuth, ctx, "run-backup-db");
        try {
            // testType is a required parameter, so the switch always has a value. The values fail,
            // empty and none each build a temporary service through the factory with a label and a
            // dumper start method. Any other value runs the real backup service.
            switch (testType) {
                case "fail" -> backupServiceFactory.create("Failing backup service", FailDbDumper::start).runBackup();
                case "empty" -> backupServiceFactory.create("Empty backup service", EmptyDataDbDumper::start).runBackup();
                case "none" -> backupServiceFactory.create("Nonexisting binary backup service", NonExistingDbDumper::start).runBackup();
                default -> dbBackupService.runBackup();
            }
            // Reached only after runBackup returns, so Backup called is reported only when no
            // exception escaped.
            return new FinishedActionResponse(Texts.ofNative("Backup called"));
        } catch (IOException e) {
            // Backup IOExceptions are rethrown unchecked, so the caller gets an error instead of a
            // FinishedActionResponse.
            throw new RuntimeException(e);
        }
    }

}
