/*
 * Copies a record inside a single Spring transaction. The copy is refused if the source directory
 * has subdirectories or too many files. A new record is then built in the target fond, from the
 * source detail or from an empty container. Field 1 is removed from it, and the record is
 * published or saved. Finally the source files are copied into the new record's directory, with
 * the file matching the source cover saved as its cover. The file list is looked up once through a
 * cached provider and shared by the limit check and the copy loop. A runtime exception from any
 * step makes TransactionTemplate roll back the transaction.
 */
package cz.sollania.portaro.record.copy;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.ToByteArraySavingFileStreamConsumer;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.FileProcessingState;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.file.directory.BasicParentableDirectory;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.SimpleFieldContainer;
import cz.sollania.portaro.record.edit.FieldDeletionCommand;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Copies a record into a new record of the target fond, optionally with its metadata and files.
 * The number of copied files is limited.
 */
@RequiredArgsConstructor
public class TransactionalRecordCopier {

    /**
     * The file check uses size > 10. For example, 10 files are copied, while 11 throw
     * IllegalArgumentException before anything is created.
     */
    private static final int ARBITRARY_MAXIMAL_FILE_COUNT = 10;

    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    @NonNull
    private final DirectoryLoader directoryLoader;

    @NonNull
    private final PageSearchLoader<MapBackedParams, IdentifiedFile, RangePaging> fileSearchLoader;

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    @NonNull
    private final Saver<RecordWithAttachmentSaveCommand, ?> recordWithAttachmentSaver;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @NonNull
    private final RecordFieldEditor recordFieldEditor;

    @NonNull
    public Record copyRecord(@NonNull RecordCopyCommand command) {
        // TransactionTemplate.execute may return null per its signature. requireNonNull turns that
        // into an exception rather than returning null from this @NonNull method.
        return Objects.requireNonNull(transactionTemplate.execute(status -> copyRecordInTransaction(command)));
    }

    @NonNull
    private Record copyRecordInTransaction(@NonNull RecordCopyCommand command) {

        //files are loaded lazily and only once
        var findFilesProvider = Provider.of(() -> findRecordFiles(command.source())).cached();

        // a source without directory has no files to copy
        boolean copyFiles = command.copyFiles() && command.source().getDirectoryId() != null;

        // The limits are checked before the new record is built, so a rejected copy leaves nothing
        // behind.
        if (copyFiles) {

            //check if the count of source record's subdirs and files does not exceed thresholds
            var srcDir = directoryLoader.getById(command.source().getDirectoryId());
            // Any child directory rejects the copy, because the file search only covers files
            // whose directory is the source directory itself.
            var childrenDirs = directoryLoader.getAllChildrenByParent(srcDir.getId());
            if (!childrenDirs.isEmpty()) {
                throw new IllegalArgumentException("Cannot copy record with subdirectories!");
            }

            // The provider is cached, so calling get() a second time for the message does not
            // search again.
            if (findFilesProvider.get().size() > ARBITRARY_MAXIMAL_FILE_COUNT) {
                throw new IllegalArgumentException(String.format("Tried to copy record with %d files, but cannot copy more than %d files!",
                        findFilesProvider.get().size(), ARBITRARY_MAXIMAL_FILE_COUNT));
            }
        }


        // With copyMetadata false, the new record starts from an empty SimpleFieldContainer, and
        // the later field-1 deletion then finds nothing to delete.
        var detail = command.copyMetadata() ? command.source().getDetail() : new SimpleFieldContainer();
        var editation = recordEditationFactory.on(command.ctx())
                .ofNew(command.targetFond(), detail)
                .build(command.currentAuth());

        //remove field 001 from copied detail (d1 of a document, a1 of an authority)
        var deleteField1Command = FieldDeletionCommand
                .of(
                        editation.getRecord(),
                        command.targetFond().createFieldTypeId("1").toFieldIdWithAllFirstIndices())
                .deleteAlsoEmptyHierarchy()
                .ignoreMissingHierarchy();

        // The deletion is configured to ignore a missing hierarchy, so a detail without field 1
        // does not fail the copy.
        recordFieldEditor.deleteField(editation, deleteField1Command);

        //and, finally, save
        if (command.publishCopiedRecord()) {
            // Publishing or saving runs before the files are copied, because the file copies are
            // attached to this record.
            editation.publish(command.ctx(), command.currentAuth());
        } else {
            // saveIfModified writes the record only if the editation reports a change, unlike
            // publish.
            editation.saveIfModified(command.ctx(), command.currentAuth());
        }

        // The record is read from the editation after the save, and this instance is used both for
        // the file copies and as the return value.
        Record copiedRecord = editation.getRecord();

        //copy files if needed
        if (copyFiles) {
            // The source cover is compared by id with each copied file to decide which copy
            // becomes the new cover.
            IDdFile coverFile = command.source().getCover();

            copyFilesForRecord(
                    copiedRecord, coverFile, findFilesProvider.get(), command.currentAuth(), command.ctx());
        }

        return copiedRecord;
    }

    private List<IdentifiedFile> findRecordFiles(Record srcRecord) {
        // The search is restricted to the source record's directory id, and RangePaging.forAll
        // requests every match in one page.
        var params = MapBackedParams.build(StaticParamsModifier.of(FileSearchParams.DIRECTORY, List.of(srcRecord.getDirectoryId())));
        return fileSearchLoader.getPage(RangePaging.forAll(), params).getItems();
    }

    private void copyFilesForRecord(Record targetRecord, IDdFile coverFile, List<IdentifiedFile> srcFiles,
                                    UserAuthentication currentAuth, Department ctx) {
        for (var srcFile : srcFiles) {

            // Each new header is derived from the source file, moved to the target record's
            // directory and marked READY_TO_PROCESSING, so the copy goes through processing again.
            IdentifiedFileImpl newFileHeader = IdentifiedFileImpl.newFrom(srcFile);
            newFileHeader.setDirectory(BasicParentableDirectory.createOnlyWithId(targetRecord.getDirectoryId()));
            newFileHeader.setFileProcessingState(FileProcessingState.READY_TO_PROCESSING);

            //load file into memory
            var byteSavingConsumer = new ToByteArraySavingFileStreamConsumer();
            // The whole file content is buffered in memory. The file-count limit keeps the number
            // of buffered files per copy at ten or fewer.
            fileDataStreamer.streamData(srcFile.getId(), null, byteSavingConsumer);

            //create file object to be saved
            var newFile = new ByteArrayLoadedIdentifiedFile(newFileHeader, byteSavingConsumer.getData());

            // The file whose id equals the source cover's id is saved as the cover; every other
            // file is saved as an ordinary attachment.
            if (ObjectUtil.equals(srcFile, coverFile, IDdFile.class, Identified::getId)) {
                recordWithAttachmentSaver.save(RecordWithAttachmentSaveCommand.ofLoadedCover(
                        targetRecord, newFile, currentAuth, ctx));
            } else {
                recordWithAttachmentSaver.save(RecordWithAttachmentSaveCommand.ofLoadedFile(
                        targetRecord, newFile, currentAuth, ctx));
            }
        }
    }
}
