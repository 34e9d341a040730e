/*
 * Manages a record's cover image: streams the stored cover's thumbnail or a fallback, searches the
 * web for a cover and saves it, and sets or deletes the primary cover. Every entry point that
 * changes data first checks FILES_MANAGE for the user in the department, then runs its save or
 * delete inside the transaction template. searchCover also refuses records whose status id or
 * record id appears in the department's forbidden lists, and it does so before any web lookup. A
 * found cover goes through saveCover, so the permission check runs twice on that path. loadCover
 * does no permission check here.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;
import cz.sollania.portaro.security.SecurityManager;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

import static cz.sollania.portaro.commons.file.FileUtils.getBytesOfInputStream;
import static cz.sollania.portaro.file.security.FileSecurityActions.FILES_MANAGE;
import static cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand.ofCover;
import static cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand.ofLoadedCover;

/**
 * The names in ConstructorProperties bind constructor parameters by position to the fields in
 * declaration order, so adding or reordering a field needs the same change in this list.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"fileThumbnailDataStreamer", "fallbackCoverLoader", "allWebCoverLoader", "recordWithAttachmentSaver", "identifiedFileDeleter", "securityManager", "transactionTemplate", "forbiddenRecordIDsProvider", "forbiddenRecordStatusIDsProvider"}))
@Slf4j
public class CoverService implements Serializable {

    @NonNull
    private final FileDataStreamer fileThumbnailDataStreamer;

    @NonNull
    private final CoverLoader fallbackCoverLoader;

    @NonNull
    private final CoverLoader allWebCoverLoader;

    @NonNull
    private final Saver<RecordWithAttachmentSaveCommand, ?> recordWithAttachmentSaver;

    @NonNull
    private final Deleter<IDdFile> identifiedFileDeleter;

    @NonNull
    private final SecurityManager securityManager;

    @NonNull
    private final TransactionTemplate transactionTemplate;


    // Both providers are asked afresh for the given department on each search, so the forbidden
    // lists can differ per department.
    @NonNull
    private final ContextualProvider<Department, @NonNull List<UUID>> forbiddenRecordIDsProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull List<Integer>> forbiddenRecordStatusIDsProvider;


    // A stored cover wins: its thumbnail is streamed by file id and nothing else is tried. Without
    // a stored cover, withoutFallback turns the missing cover into an ItemNotFoundException.
    // Otherwise the fallback loader is asked, and its whole stream is read into memory before
    // being passed on.
    public void loadCover(Record recordHeader, Department ctx, FileStreamConsumer streamConsumer, boolean withoutFallback) {
        if (recordHeader.getCover() != null) {
            fileThumbnailDataStreamer.streamData(recordHeader.getCover().getId(), null, streamConsumer);
            return;
        }

        if (withoutFallback) {
            throw new ItemNotFoundException(LoadedFile.class, "cover of record " + recordHeader.getId());
        }

        LoadedFile fallbackCover = fallbackCoverLoader.getCover(recordHeader, ctx);

        // Only a LoadedIdentifiedFile is streamed; a null result or any other LoadedFile leaves
        // the consumer untouched and raises no error.
        if (fallbackCover instanceof LoadedIdentifiedFile loadedIdentifiedFile) {
            FileStreamConsumer.streamBytes(streamConsumer, fallbackCover.getFilename(), getBytesOfInputStream(loadedIdentifiedFile.getInputStream()));
        }
    }

    public void searchCover(Record razeni, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // Permission is checked before the forbidden lists, so an unauthorised user gets the
        // permission error even for a forbidden record.
        securityManager.throwIfCannot(FILES_MANAGE, currentAuth, ctx);

        assertCanSearchRecordCover(razeni, ctx);

        LoadedFile cover = allWebCoverLoader.getCover(razeni, ctx);

        // A null from the web loader means no cover was found; nothing is saved and no error is
        // raised.
        if (cover != null) {
            log.info("Successfully loaded cover of {} from {}, saving it.", razeni, cover.getSource());
            saveCover(razeni, cover, ctx, currentAuth);
        }
    }

    public void saveCover(@NonNull Record razeni, LoadedFile cover, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        securityManager.throwIfCannot(FILES_MANAGE, currentAuth, ctx);

        transactionTemplate.executeWithoutResult(status -> recordWithAttachmentSaver.save(ofLoadedCover(razeni, cover, currentAuth, ctx)));
    }

    // The permission check runs even when the record has no cover, and in that case the call does
    // nothing else.
    public void deletePrimaryCover(@NonNull Record record, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        securityManager.throwIfCannot(FILES_MANAGE, currentAuth, ctx);

        if (record.getCover() != null) {
            transactionTemplate.executeWithoutResult(status -> identifiedFileDeleter.delete(record.getCover()));
        }
    }

    public void setPrimaryCover(@NonNull Record record, @NonNull IdentifiedFile coverFile, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        securityManager.throwIfCannot(FILES_MANAGE, currentAuth, ctx);

        transactionTemplate.executeWithoutResult(status -> recordWithAttachmentSaver.save(ofCover(record, coverFile, currentAuth, ctx)));
    }

    // The status list is checked first, so a record that is forbidden by id and also has a
    // forbidden status gets ForbiddenRecordStatusException.
    private void assertCanSearchRecordCover(Record razeni, @NonNull Department ctx) {
        if (forbiddenRecordStatusIDsProvider.getOn(ctx).contains(razeni.getStatus().getId())) {
            throw new ForbiddenRecordStatusException(razeni);
        }

        if (forbiddenRecordIDsProvider.getOn(ctx).contains(razeni.getId())) {
            throw new ForbiddenRecordException(razeni);
        }
    }


}
