/*
 * Works through a queue of pending cover-service items: for each item it loads the referenced
 * record, downloads cover and table-of-contents metadata from an external service, and stores the
 * downloaded files as record attachments. The public run method resolves the root department once
 * and runs everything under an authentication supplied for it. The loop refills a shared list from
 * the supplier inside a transaction, then takes items from the end of the list, each in its own
 * transaction, pausing one second between items. Each item ends either with a saved state
 * (SKIPPED, OK, NO_METADATA or ERROR) and a search timestamp, or with its scheduling entry deleted
 * when the record is deleted.
 */
package cz.sollania.portaro.ext.obalkyknih;

import cz.sollania.portaro.auth.ThisThreadAuthenticatingDynamicRunner;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.ExternalServiceException;
import cz.sollania.portaro.commons.io.ExternalServiceResponseException;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdDeleter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.obalkyknih.db.Obalkyknih;
import cz.sollania.portaro.ext.obalkyknih.metadata.AuthorityMetadata;
import cz.sollania.portaro.ext.obalkyknih.metadata.DocumentMetadata;
import cz.sollania.portaro.ext.obalkyknih.metadata.NoDataException;
import cz.sollania.portaro.ext.obalkyknih.metadata.ObalkyknihAuthorityMetadataLoader;
import cz.sollania.portaro.ext.obalkyknih.metadata.ObalkyknihDocumentMetadataLoader;
import cz.sollania.portaro.ext.obalkyknih.metadata.RecordIsNotSearchableException;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.filecategory.FileCategoryBySystemTypeLoader;
import cz.sollania.portaro.file.filecategory.FileCategorySystemType;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;
import cz.sollania.portaro.record.file.cover.CoverSearchException;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.setting.FondedValues;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
@Slf4j
public class ObalkyknihService {


    /**
     * Prefix for the service tags; for example SERVICE_COVER is "obalkyknih.cover", and these tags
     * are set on downloaded files through setService.
     */
    public static final String SERVICE_NAME = "obalkyknih";
    public static final String SERVICE_COVER = SERVICE_NAME + ".cover";
    public static final String SERVICE_TOC = SERVICE_NAME + ".toc";
    public static final String SERVICE_TOC_THUMBNAIL = SERVICE_NAME + ".toc_thumbnail";
    public static final String SERVICE_TOC_REFERENCE = SERVICE_NAME + ".toc_reference";

    /**
     * Re-read before every batch in the loop in run, so switching it off ends the loop once the
     * current batch finishes.
     */
    @NonNull private final Provider<@NonNull Boolean> serviceEnabledProvider;
    /**
     * When this returns true, run logs a warning and returns before loading any items.
     */
    @NonNull private final Provider<@NonNull Boolean> applicationServerServiceEnabledProvider;
    /**
     * This flag and the next two each gate one of the three optional table-of-contents downloads
     * in updateTocLinkFiles.
     */
    @NonNull private final Provider<@NonNull Boolean> downloadTocScanEnabledProvider;
    @NonNull private final Provider<@NonNull Boolean> downloadTocScanPreviewEnabledProvider;
    @NonNull private final Provider<@NonNull Boolean> downloadReferencesScanEnabledProvider;
    /**
     * Checked before each batch; false ends the current run without touching the list, so the next
     * invocation starts again.
     */
    @NonNull private final Provider<@NonNull Boolean> obalkyknihUpStatusProvider;

    @NonNull private final Provider<@NonNull Department> rootDepartmentProvider;
    /**
     * Per-fond enable flags read for the root department; obalkyknihEnabledForFond throws when a
     * fond has no value.
     */
    @NonNull private final ContextualProvider<Department, @NonNull FondedValues<Boolean>> fondedObalkyknihEnabled;

    @NonNull private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull private final ObalkyknihDocumentMetadataLoader obalkyknihDocumentMetadataLoader;
    @NonNull private final ObalkyknihAuthorityMetadataLoader obalkyknihAuthorityMetadataLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;
    @NonNull private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    @NonNull private final Saver<Obalkyknih, ?> obalkyknihSaver;
    @NonNull private final ByIdDeleter<UUID> obalkyknihByIdDeleter;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final LinkFileUpdater linkFileUpdater;
    @NonNull private final CacheDeletableById cacheDeletableByRecordId;
    @NonNull private final FileCategoryBySystemTypeLoader fileCategoryBySystemTypeLoader;
    @NonNull private final Saver<RecordWithAttachmentSaveCommand, IdentifiedFile> recordWithAttachmentSaver;

    @NonNull private final ThisThreadAuthenticatingDynamicRunner obalkyknihAuthRunner;


    /**
     * Shared across calls to run and created on the first one. An item is removed only after it
     * has been processed, so an item cut off by shutdown or by an exception stays at the end of
     * the list. It is then processed first on the next run, because loadStack refills the list
     * only when it is empty.
     */
    private List<Obalkyknih> stack;


    public void run(@NonNull NextObalkyknihItemSupplier obalkyknihItemSupplier,
                    @NonNull Provider<Boolean> schedulerIsShuttingDownProvider) {
        Department ctx = rootDepartmentProvider.get();
        obalkyknihAuthRunner.accept(
                (currentAuth) -> { run(obalkyknihItemSupplier, schedulerIsShuttingDownProvider, currentAuth, ctx); },
                ctx
        );
    }
    /**
     * The outer loop runs one batch per pass and returns when the service is disabled, when the
     * application-server switch is on, when the service is reported down, when the supplier yields
     * nothing, or when the scheduler is shutting down.
     */
    @SneakyThrows
    private void run(@NonNull NextObalkyknihItemSupplier obalkyknihItemSupplier,
                     @NonNull Provider<Boolean> schedulerIsShuttingDownProvider,
                     @NonNull UserAuthentication currentAuth,
                     @NonNull Department ctx){
        // The supplier's recommended size sets only the initial capacity; later runs reuse the
        // same list.
        if (stack == null){
            stack = new ArrayList<>(obalkyknihItemSupplier.getRecommendedStackSize());
        }
        while (serviceEnabledProvider.get()){
            if (applicationServerServiceEnabledProvider.get()){
                log.warn("Service obalkyknih is activated in AS. I will not run!");
                return;
            }
            if (obalkyknihUpStatusProvider.get() == false) {
                log.warn("Service obalkyknih is not available now! Waiting for next cycle..");
                return;
            }
            // loadStack returns the stack field itself, so the removals below drain the shared
            // list.
            var loadedStack = loadStack(obalkyknihItemSupplier);
            if (loadedStack.isEmpty()) {
                return;
            }
            // The batch timer and its size are recorded only when debug logging is on; otherwise
            // tm stays null and nothing is logged.
            TimeMeter tm = null;
            int lastBatchSize = 0;
            if (log.isDebugEnabled()){
                tm = TimeMeter.start();
                lastBatchSize = loadedStack.size();
            }
            while (!loadedStack.isEmpty()){
                // Shutdown is checked before each item, so an item already being processed is
                // allowed to finish.
                if (schedulerIsShuttingDownProvider.get()){
                    log.info("Shutting down ObalkyknihService task!");
                    return;
                }
                // Processing goes from the end: a batch [a, b, c] is handled as c, then b, then a.
                // Removal comes after processing, so a thrown exception leaves the item in place.
                Obalkyknih processed = loadedStack.getLast();
                transactionalProcess(processed, currentAuth, ctx);
                loadedStack.removeLast();
                // @SneakyThrows lets an InterruptedException from this pause escape the method
                // unchecked.
                Thread.sleep(1000);
            }
            if (tm != null){
                log.debug("Obalkyknih queue of size {} processed in: {}", lastBatchSize, tm.elapsedTimeString());
            }
        }
    }

    /**
     * Handles a single item directly, under the same root-department authentication, without using
     * or changing the shared list.
     */
    public void process(Obalkyknih obalkyknih){
        Department ctx = rootDepartmentProvider.get();
        obalkyknihAuthRunner.accept(
                (currentAuth) -> { transactionalProcess(obalkyknih, currentAuth, ctx); },
                ctx
        );
    }

    /**
     * Each item gets its own transaction, so a failure rolls back only the writes made for that
     * item.
     */
    private void transactionalProcess(Obalkyknih obalkyknih,
                                      UserAuthentication currentAuth,
                                      Department ctx){
        transactionTemplate.executeWithoutResult(
                ts -> processImpl(obalkyknih, currentAuth, ctx)
        );
    }

    @SneakyThrows
    private void processImpl(Obalkyknih obalkyknih,
                             UserAuthentication currentAuth,
                             Department ctx){
        Record record = recordLoader.getById(obalkyknih.recordId());
        log.trace("Processing record {} with state {}", record, obalkyknih.state());
        // For a deleted record, the scheduling entry is removed entirely instead of being saved
        // with a state, and the cached record is dropped.
        if (record.isDeleted()) {
            log.info("Removing metadata scheduling of {}", record);
            cacheDeletableByRecordId.deleteFromCacheById(record.getId());
            obalkyknihByIdDeleter.deleteById(obalkyknih.id());
            return;
        }
        // Inactive records and records whose fond has the service disabled are marked SKIPPED
        // without calling the service.
        if (isRecordSkipped(record)){
            obalkyknihSaver.save(
                    obalkyknih.withState(Obalkyknih.State.SKIPPED)
                    .withLastSearchDate(Instant.now())
            );
            return;
        }
        try {
            // On success, the item returned by processRecord, which carries the new metadata and
            // cover id, is saved with state OK.
            Obalkyknih result = processRecord(obalkyknih, record, currentAuth, ctx);
            obalkyknihSaver.save(result.withState(Obalkyknih.State.OK).withLastSearchDate(Instant.now()));
        } catch (RecordIsNotSearchableException ex) {
            log.debug("{}", ex.getMessage());
            obalkyknihSaver.save(obalkyknih.withState(Obalkyknih.State.NO_METADATA).withLastSearchDate(Instant.now()));
        } catch (NoDataException ex) {
            log.debug("No metadata loaded from obalkyknih.cz! {}", ex.getMessage());
            obalkyknihSaver.save(obalkyknih.withState(Obalkyknih.State.OK).withLastSearchDate(Instant.now()));
        } catch (ExternalServiceResponseException ex) {
            log.debug("Problem when fetching metadata from obalkyknih.cz! {}; {}", ex.getMessage(), ex.getCause().getMessage());
            obalkyknihSaver.save(obalkyknih.withState(Obalkyknih.State.ERROR).withLastSearchDate(Instant.now()));
        } catch (CoverSearchException ex) {
            // A connection problem or temporary block is rethrown instead of being recorded. The
            // transaction is rolled back, no state is saved, and the exception leaves the run
            // loop, so the item stays in the list.
            if (ex.getReason().equals("connectionProblem") || ex.getReason().equals("temporaryBlocked")){
                throw ex;
            } else {
                obalkyknihSaver.save(obalkyknih.withState(Obalkyknih.State.ERROR).withLastSearchDate(Instant.now()));
            }
        } finally {
            // Runs on every path, including the rethrow, so the next read of the record reloads
            // it.
            cacheDeletableByRecordId.deleteFromCacheById(record.getId());
        }
    }

    /**
     * Document records get their cover and table-of-contents files. Authority records get only
     * their cover. Any other fond throws IllegalArgumentException, which processImpl does not
     * catch, so that item's transaction rolls back.
     */
    private Obalkyknih processRecord(Obalkyknih obalkyknih, Record record,
                                    UserAuthentication currentAuth,
                                    Department ctx) throws ExternalServiceException{
        if (FondTypeResolver.isDocumentFond(record)){
            DocumentMetadata metadata = obalkyknihDocumentMetadataLoader.download(record);
            Obalkyknih updatedObalkyknih = obalkyknih.updateWithMetadata(metadata);
            updatedObalkyknih = updatePrimaryCoverLink(updatedObalkyknih, record, currentAuth, ctx);
            updateTocLinkFiles(metadata, record, currentAuth, ctx);
            return updatedObalkyknih;
        } else if (FondTypeResolver.isAuthorityFond(record)){
            AuthorityMetadata metadata = obalkyknihAuthorityMetadataLoader.download(record);
            Obalkyknih updatedObalkyknih = obalkyknih.updateWithMetadata(metadata);
            updatedObalkyknih = updatePrimaryCoverLink(updatedObalkyknih, record, currentAuth, ctx);
            return updatedObalkyknih;
        }
        throw new IllegalArgumentException(String.format("Unknown fond for %s!", record));
    }

    /**
     * Builds a download command from the item's cover URL with the COVER category and the name
     * "obalka". The updater also gets a lazy provider of the record's current cover file, built
     * from record.getCover() through ObjectUtil.elvis. A null result leaves the item unchanged;
     * otherwise the file is tagged, saved as the record's cover, and its id is stored on the item.
     */
    private Obalkyknih updatePrimaryCoverLink(Obalkyknih obalkyknih,
                                             Record record,
                                             UserAuthentication currentAuth,
                                             Department ctx){
        var coverFileDownloadCommand = new FileDownloadCommand(
                obalkyknih.coverUrl(),
                fileCategoryBySystemTypeLoader.singleOrThrow(FileCategorySystemType.COVER),
                "obalka"
        );
        var coverFile = linkFileUpdater.processCoverUrl(coverFileDownloadCommand,
                record,
                Provider.of(() -> ObjectUtil.elvis(
                        record.getCover(),
                        coverReference -> identifiedFileLoader.getById(coverReference.getId())
                ))
        );
        if (coverFile != null){
            coverFile.setService(SERVICE_COVER);
            var savedCoverFile = recordWithAttachmentSaver.save(
                    RecordWithAttachmentSaveCommand.ofLoadedCover(record, coverFile, currentAuth, ctx)
            );
            return obalkyknih.withCoverId(savedCoverFile.getId());
        }
        return obalkyknih;
    }

    private void updateTocLinkFiles(DocumentMetadata metadata,
                                  Record record,
                                  UserAuthentication currentAuth,
                                  Department ctx){
        // Lists the record's existing TOC-category files in its directory, or an empty list when
        // the record has no directory. It is wrapped with cached(), so the three finders below
        // share one result instead of each repeating the search.
        var allRecordTocFilesProvider = Provider.of(() -> {
            if (record.getDirectoryId() == null){
                return List.<IdentifiedFile>of();
            }
            return fileSearchLoader.getContent(
                    RangePaging.forAll(),
                    StaticParamsModifier.of(
                            FileSearchParams.DIRECTORY, List.of(record.getDirectoryId()),
                            FileSearchParams.FILE_CATEGORY, List.of(fileCategoryBySystemTypeLoader.singleOrThrow(
                                FileCategorySystemType.TOC).getId())
                    )
            );
        }).cached();
        // Each of the three blocks follows the same pattern with a different URL, file type and
        // display name: download through the updater, tag the returned file with its service name,
        // and save it as an attachment. A null result saves nothing.
        if (downloadTocScanEnabledProvider.get()){
            var tocFileDownloadCommand = new FileDownloadCommand(
                    metadata.tocPdfUrl(),
                    fileCategoryBySystemTypeLoader.singleOrThrow(FileCategorySystemType.TOC),
                    "Obsah z obalkyknih.cz"
            );
            var toc = linkFileUpdater.processTocUrl(
                    tocFileDownloadCommand,
                    TocFileTypes.TOC_PDF,
                    fileTypeFinder(TocFileTypes.TOC_PDF, allRecordTocFilesProvider));
            if (toc != null){
                toc.setService(SERVICE_TOC);
                recordWithAttachmentSaver.save(
                        RecordWithAttachmentSaveCommand.ofLoadedFile(record, toc, currentAuth, ctx));
            }
        }
        // Thumbnail preview of the table of contents, gated by its own flag.
        if (downloadTocScanPreviewEnabledProvider.get()){
            var tocThumbnailFileDownloadCommand = new FileDownloadCommand(
                    metadata.tocThumbnailUrl(),
                    fileCategoryBySystemTypeLoader.singleOrThrow(FileCategorySystemType.TOC),
                    "Náhled obsahu z obalkyknih.cz"
            );
            var tocThumbnail = linkFileUpdater.processTocUrl(
                    tocThumbnailFileDownloadCommand,
                    TocFileTypes.TOC_THUMBNAIL,
                    fileTypeFinder(TocFileTypes.TOC_THUMBNAIL, allRecordTocFilesProvider));
            if (tocThumbnail != null){
                tocThumbnail.setService(SERVICE_TOC_THUMBNAIL);
                recordWithAttachmentSaver.save(
                        RecordWithAttachmentSaveCommand.ofLoadedFile(record, tocThumbnail, currentAuth, ctx));
            }
        }
        // Despite the TOC category, this block downloads the bibliography PDF and tags it with
        // SERVICE_TOC_REFERENCE.
        if (downloadReferencesScanEnabledProvider.get()){
            var tocReferenceFileDownloadCommand = new FileDownloadCommand(
                    metadata.bibPdfUrl(),
                    fileCategoryBySystemTypeLoader.singleOrThrow(FileCategorySystemType.TOC),
                    "Seznam použité literatury z obalkyknih.cz"
            );
            var tocReference = linkFileUpdater.processTocUrl(
                    tocReferenceFileDownloadCommand,
                    TocFileTypes.TOC_REFERENCE,
                    fileTypeFinder(TocFileTypes.TOC_REFERENCE, allRecordTocFilesProvider));
            if (tocReference != null){
                tocReference.setService(SERVICE_TOC_REFERENCE);
                recordWithAttachmentSaver.save(
                        RecordWithAttachmentSaveCommand.ofLoadedFile(record, tocReference, currentAuth, ctx));
            }
        }
    }

    /**
     * Matches existing files by exact file name against the type's file name. findAny means that
     * when several files match, any one of them may be returned, and null is returned when none
     * match.
     */
    private Provider<IdentifiedFile> fileTypeFinder(
            TocFileTypes searchedType,
            Provider<List<IdentifiedFile>> filesProvider){
        return filesProvider.andThenFastReturningNull(files -> files.stream()
                .filter(f -> searchedType.getFileName().equals(f.getFilename()))
                .findAny()
                .orElse(null)
        );
    }

    /**
     * Fills the list through the supplier inside a transaction, and only when it is empty. If the
     * supplier adds nothing, the empty list returned makes run stop.
     */
    private List<Obalkyknih> loadStack(NextObalkyknihItemSupplier obalkyknihItemSupplier) {
        if (stack.isEmpty()){
            transactionTemplate.executeWithoutResult(ts -> {
                obalkyknihItemSupplier.fillStack(stack);
            });
        }
        return stack;
    }

    /**
     * orElseThrow raises NoSuchElementException for a fond without a configured value. This
     * happens in processImpl before its try block, so that item's transaction rolls back and the
     * exception ends the run.
     */
    private boolean obalkyknihEnabledForFond(Fond fond){
        return fondedObalkyknihEnabled.getOn(rootDepartmentProvider.get()).findFor(fond.getId()).orElseThrow();
    }

    /**
     * The fond is checked only when the record is active, because the || stops at the first true
     * operand.
     */
    private boolean isRecordSkipped(Record record){
        return record.isActive() == false || obalkyknihEnabledForFond(record.getFond()) == false;
    }
}
