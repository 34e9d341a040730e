/*
 * Creates one published record for each uploaded file, names it after the file, applies the
 * requested field edits and attaches the file's bytes. All files are processed in upload order
 * inside a single transaction template run, and the first failure stops the loop and propagates.
 * If attaching a file fails after its record was published, that record is deleted again before
 * the exception is rethrown. The deletion runs under authentication obtained through the
 * side-thread isolator for the context department.
 */
package cz.sollania.portaro.record.creation;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.file.ParsedFilename;
import cz.sollania.portaro.commons.object.LabeledIdRecord;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.record.bulkedit.RecordBulkeditor;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.deletion.RecordDeletionCommand;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.experimental.FieldDefaults;

import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RecordsFromFilesCreatorService {


    @NonNull RecordEditationFactory recordEditationFactory;
    @NonNull RecordEditationHelper recordEditationHelper;
    @NonNull RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
    @NonNull Saver<RecordWithAttachmentSaveCommand, ?> recordWithAttachmentSaver;
    @NonNull RecordDeleter recordDeleter;
    @NonNull SideThreadAuthenticationIsolator authIsolator;
    @NonNull TransactionTemplate transactionTemplate;
    @NonNull RecordBulkeditor recordBulkeditor;


    public List<LabeledIdRecord<UUID>> createRecords(CreateRecordsFromFilesCommand command) {
        // TransactionTemplate rolls back on any exception from the callback, so a failing file
        // also undoes the work done for earlier files in the same call.
        return transactionTemplate.execute($ -> createRecordsNonTransactional(command));
    }

    @SneakyThrows(IOException.class)
    private List<LabeledIdRecord<UUID>> createRecordsNonTransactional(CreateRecordsFromFilesCommand command) {
        var createdRecordIds = new ArrayList<LabeledIdRecord<UUID>>();
        for (MultipartFile file : command.files()) {
            // A file without an original name fails with a NullPointerException before any
            // editation is built for it.
            String filename = Objects.requireNonNull(file.getOriginalFilename(), "Cannot process file without name!");
            String recordName = recordNameFromFilename(filename);
            // Spring's Assert throws IllegalArgumentException here. For example, a main name of
            // '__' becomes two spaces and is rejected as blank.
            Assert.isTrue(!StringUtil.isNullOrBlank(recordName), () -> String.format("File '%s' must have meaningful name!", filename));

            // Each file gets its own fresh editation in the command's fond, prefilled with default
            // initial values.
            var creation = recordEditationFactory
                    .on(command.ctx())
                    .ofNew(command.fond())
                    .withDefaultInitialValuesFilled()
                    .build(command.currentAuth());
            var entrySubfield = recordEntryFieldTypeIdResolver.getEntryNativeSubfield(command.fond());
            // The name goes into the fond's native entry subfield, so each created record carries
            // its file-derived name before the bulk edits run.
            recordEditationHelper.setStringSubfieldValue(recordName, false, entrySubfield.existingParent(), false, entrySubfield, creation, command.ctx(), command.currentAuth());
            recordBulkeditor.editSingle(creation, command.fieldEditRequests());
            // The record is published before its file is saved, which is why the catch below must
            // delete it when attaching fails.
            cz.sollania.portaro.record.Record newRecord = creation.publish(command.ctx(), command.currentAuth()).getRecord();
            try {
                IdentifiedFile newFile = IdentifiedFileImpl.createNewFile(filename, file.getSize(), command.currentAuth().getActiveUser().getId());
                var loadedFile = new ByteArrayLoadedIdentifiedFile(newFile, file.getBytes());
                recordWithAttachmentSaver.save(RecordWithAttachmentSaveCommand.ofLoadedCover(newRecord, loadedFile, command.currentAuth(), command.ctx()));
                // Only records whose attachment was saved are listed, in the order of the uploaded
                // files.
                createdRecordIds.add(LabeledIdRecord.of(newRecord));
            } catch (IOException | RuntimeException e) {
                // the record is already published, so remove it again when its file cannot be attached
                authIsolator.doAuthenticated(command.ctx(), auth -> recordDeleter.delete(new RecordDeletionCommand(newRecord, Set.of(command.ctx()), Set.of(), command.ctx(), auth)));
                throw e;
            }
        }
        return createdRecordIds;
    }

    private static String recordNameFromFilename(String filename) {
        // Underscores become spaces, so a main name of 'annual_report' yields 'annual report'.
        return ParsedFilename.parse(filename).mainName().replace('_', ' ');
    }
}
