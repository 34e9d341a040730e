/*
 * Exposes administrative endpoints under /api for maintenance tasks: a garbage-collection request,
 * application restart, starting, stopping and clearing cover searches, cover transfer and file
 * import from server folders, listing active client sessions, running named service commands and
 * database backups. Each handler first asks the inherited securityManager to throw unless the
 * current authentication may perform a given security action in the current department, and only
 * then delegates to one injected collaborator. Action endpoints reply with a
 * FinishedActionResponse holding a fixed text, so a reply means only that the delegated call
 * returned without throwing.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.localization.Texts;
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
import cz.sollania.portaro.record.file.cover.CoverSearchManager;
import cz.sollania.portaro.record.file.cover.CoversTransferService;
import cz.sollania.portaro.record.file.cover.UnfoundCoverDeleter;
import cz.sollania.portaro.file.importer.FileImportService;
import cz.sollania.portaro.logging.ClientSession;
import cz.sollania.portaro.logging.ClientSessionRepository;
import cz.sollania.portaro.shutdown.ApplicationRestarter;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping(value = "/api")
@ResponseBody
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class UtilApiController extends GenericApiController {

    @NonNull private final CoverSearchManager coverSearchManager;
    @NonNull private final UnfoundCoverDeleter unfoundCoverDeleter;
    @NonNull private final CoversTransferService coversTransferService;
    @NonNull private final FileImportService fileImportService;
    @NonNull private final ApplicationRestarter applicationRestarter;
    @NonNull private final ClientSessionRepository clientSessionRepository;
    /**
     * Receives the command name taken from the request path, together with the department it runs
     * on.
     */
    @NonNull private final ContextualConsumer<String, Department> commandRunner;
    /**
     * dbBackupService is the backup that normally runs, while backupServiceFactory builds one-off
     * services with a given label and dumper for the test modes of runBackupDb.
     */
    @NonNull private final DatabaseBackupService dbBackupService;
    @NonNull private final DatabaseBackupServiceFactory backupServiceFactory;

    @RequestMapping("/gc/run")
    public ActionResponse runGC(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The check comes before any side effect, so a refused caller triggers nothing.
        // System.gc() is only a request to the JVM and may not collect anything.
        securityManager.throwIfCannot(SecurityActions.SYSTEM_GC, currentAuth, ctx);
        System.gc();
        return FinishedActionResponse.ok();
    }

    @RequestMapping("/restart")
    public ActionResponse restart(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.SYSTEM_RESTART, currentAuth, ctx);
        // The response below is built only if restart() returns normally.
        applicationRestarter.restart();
        return new FinishedActionResponse(Texts.ofNative("Application restart called"));
    }

    @RequestMapping("/cover-search/run")
    public ActionResponse spustVyhledavaniObalek(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The cover, transfer, import and session endpoints are all guarded by the same UTIL_SHOW
        // action, not by separate permissions.
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        // Starting a search takes the department and the user, whereas the stop endpoint below
        // passes neither.
        coverSearchManager.startCoverSearching(ctx, currentAuth);
        return new FinishedActionResponse(Texts.ofNative("vyhledavani obalek spusteno"));
    }

    @RequestMapping("/cover-search/stop")
    public ActionResponse zastavVyhledavaniObalek(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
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
    public ActionResponse runCoverTransfer(@RequestParam("folder") String folder,
                                           @RequestParam(value = "filenamePattern", required = false) String idInFilenamePattern,
                                           @CurrentDepartment Department ctx,
                                           UserAuthentication currentAuth)
    {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        // The optional filename pattern goes through StringUtil.notEmptyString before it reaches
        // the transfer service. The folder string is passed on exactly as received.
        coversTransferService.transfer(folder, StringUtil.notEmptyString(idInFilenamePattern), currentAuth, ctx);
        return new FinishedActionResponse(Texts.ofNative("Covers transfer completed"));
    }

    @RequestMapping("/file-import")
    public ActionResponse runFileImport(@RequestParam("filesystem-directory") String fileDirectory,
                                        @RequestParam("directory") Integer directoryId,
                                        @ActiveUser User activeUser,
                                        @CurrentDepartment Department ctx,
                                        UserAuthentication currentAuth)
    {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        // The directory path string is wrapped in a File without any checks. Both request
        // parameters are required by default, so Spring rejects a request that omits either one.
        fileImportService.importFiles(new File(fileDirectory), directoryId, activeUser, currentAuth, ctx);
        return new FinishedActionResponse(Texts.ofNative("Transfer completed"));
    }

    @RequestMapping("/active-client-sessions")
    public List<ClientSession> getActiveClientSessions(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.UTIL_SHOW, currentAuth, ctx);
        // The values of the active-session map are copied into a list and sorted by creation date
        // in descending order, because the comparator compares o2 against o1. For example,
        // sessions created at t=5 and t=9 come out as 9, then 5, so the newest session is listed
        // first.
        return List.copyOf(clientSessionRepository.getAllActive().values())
                .stream()
                .sorted((o1,o2) -> o2.getCreationDate().compareTo(o1.getCreationDate()))
                .toList();
    }

    /**
     * Only POST is accepted here. The last path segment becomes the command name.
     */
    @PostMapping("/service-commands/{command}/run")
    public ActionResponse runServiceCommand(@PathVariable("command") String command,
                                             @CurrentDepartment Department ctx,
                                             UserAuthentication currentAuth)
    {
        // The command name is passed to the permission check, so permission can depend on which
        // command is requested.
        securityManager.throwIfCannot(SecurityActions.SERVICE_COMMAND_RUN, currentAuth, ctx, command);
        commandRunner.acceptOn(command, ctx);
        return new FinishedActionResponse(Texts.ofNative("Service command %s completed".formatted(command)));
    }

    @PostMapping("/run-backup-db")
    public ActionResponse runBackupDb(@RequestParam("testType") String testType, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The same SERVICE_COMMAND_RUN action is reused here, with the fixed name "run-backup-db"
        // standing in for a command name.
        securityManager.throwIfCannot(SecurityActions.SERVICE_COMMAND_RUN, currentAuth, ctx, "run-backup-db");
        try {
            // The values "fail", "empty" and "none" each build a throwaway service whose dumper
            // comes from the testing package. Any other value, such as "full", runs the configured
            // dbBackupService.
            switch (testType) {
                case "fail" -> backupServiceFactory.create("Failing backup service", FailDbDumper::start).runBackup();
                case "empty" -> backupServiceFactory.create("Empty backup service", EmptyDataDbDumper::start).runBackup();
                case "none" -> backupServiceFactory.create("Nonexisting binary backup service", NonExistingDbDumper::start).runBackup();
                default -> dbBackupService.runBackup();
            }
            return new FinishedActionResponse(Texts.ofNative("Backup called"));
        } catch (IOException e) {
            // An IOException from runBackup is wrapped unchecked, so it leaves the handler as a
            // RuntimeException instead of a FinishedActionResponse.
            throw new RuntimeException(e);
        }
    }

}
