/*
 * Saves a file as an attachment of a record, all inside one read-write transaction. `save` first
 * makes sure the record has a directory. It then turns the command's resource into an
 * `IdentifiedFile` and saves that file into the directory if needed. When the command asks for a
 * primary file, `save` also sets the file as the record's cover. The directory ID must be known
 * before the file is checked and saved against it. Setting the cover saves the record header and
 * then updates a type-specific table through the JDBC template, so any exception rolls all of it
 * back.
 */
package cz.sollania.portaro.record.file;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.file.Resource;
import cz.sollania.portaro.file.directory.BasicDirectory;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreateCommand;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordDescriptor;
import cz.sollania.portaro.record.export.RecordViewFunctions;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.StandardException;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

@RequiredArgsConstructor
public class RecordWithAttachmentSaver implements Saver<RecordWithAttachmentSaveCommand, IdentifiedFile> {

    /**
     * Thrown when the file already belongs to a directory other than the record's directory.
     */
    @StandardException
    public static class WrongDirectoryException extends RuntimeException {
        /**
         * The message names the record's directory ID, the file and the file's own directory.
         */
        public WrongDirectoryException(Integer directoryId, IdentifiedFile file) {
            super(String.format("Target record has directory ID \"%s\". Cannot assign file \"%s\" from directory \"%s\"!",
                    directoryId, file, file.getDirectory()));
        }
    }

    @NonNull
    private final Saver<Record, ?> recordHeaderSaver;
    @NonNull
    private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;
    @NonNull
    private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;
    @NonNull
    private final ParentableDirectoryCreator parentableDirectoryCreator;
    /**
     * Used only for the raw cover updates, which are called from inside the transaction callback
     * of `save`.
     */
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final TransactionTemplate readwriteTransactionTemplate;

    @Override
    @NonNull
    public IdentifiedFile save(@NonNull final RecordWithAttachmentSaveCommand command) {
        //save file and add it to record
        final IdentifiedFile resultFile = readwriteTransactionTemplate.execute(ts -> {
            Record record = command.record();
            final Integer directoryId = ensureDirectory(record).getId(); //Record will not be changed besides DirectoryId
            // A resource that is neither a loaded file nor an identified file fails here with an
            // `IllegalArgumentException`, before any cover change.
            final IdentifiedFile resultFile1 = saveFileIfNecessary(extractIdentifiedFile(command), directoryId, command.currentAuth(), command.ctx());
            if (command.setAsPrimaryFile()) {
                // A primary file must have the `IMAGE` view form. Otherwise the assertion throws
                // and the transaction, including a newly created directory, is rolled back.
                Assert.isTrue(resultFile1.hasForm(FileViewForm.IMAGE), () -> "File %s is not image!".formatted(resultFile1));
                record.setCover(resultFile1);
                // This is the second header save if `ensureDirectory` has just created a directory
                // for the record.
                recordHeaderSaver.save(record);
                createRecordUpdates(resultFile1, record, command.currentAuth().getActiveUser());
            }
            return resultFile1;
        });
        // `TransactionTemplate.execute` is declared as possibly returning null, so the non-null
        // contract of `save` is enforced here.
        return Objects.requireNonNull(resultFile);
    }

    private IdentifiedFile extractIdentifiedFile(@NonNull final RecordWithAttachmentSaveCommand command) {
        final Resource file = command.file();
        // The loaded case is tested first, so a resource that matches both types is copied
        // together with its bytes rather than passed through.
        if (file instanceof LoadedIdentifiedFile loadedFile) {
            // copy of the file with its data read into memory
            return new ByteArrayLoadedIdentifiedFile(
                    IdentifiedFileImpl.newFrom(loadedFile),
                    FileUtils.getBytesOfInputStream(loadedFile.getInputStream()));
        } else if (file instanceof IdentifiedFile iddFile) {
            return iddFile;
        } else {
            throw new IllegalArgumentException("Cannot use resource that is not already in DB or does not have data!");
        }
    }

    /**
     * If the file already has a different directory, this throws `WrongDirectoryException`. If it
     * has an ID and a directory, which must be the record's directory by the first check, it is
     * returned unchanged. Otherwise it is saved through `loadedIdentifiedFileSaver`. Example: with
     * record directory 7, a file with ID 12 in directory 7 is returned as is, and a file with no
     * directory is moved into directory 7 and saved.
     */
    private IdentifiedFile saveFileIfNecessary(final IdentifiedFile identifiedFile, final Integer directoryId,
                                      final UserAuthentication currentAuth,
                                      final Department ctx) {
        if (identifiedFile.getDirectory() != null && !directoryId.equals(identifiedFile.getDirectory().getId())) {
            throw new WrongDirectoryException(directoryId, identifiedFile);
        }
        final IdentifiedFile savedFile;
        // A file that has a directory but no ID still goes through the saver.
        if (identifiedFile.getId() != null && identifiedFile.getDirectory() != null) {
            savedFile = identifiedFile;
        } else {
            if (identifiedFile.getDirectory() == null) {
                identifiedFile.setDirectory(BasicDirectory.createOnlyWithId(directoryId));
            }
            //save loaded file
            savedFile = (IdentifiedFile) loadedIdentifiedFileSaver.save(
                    new IdentifiedFileSaveCommand(
                            identifiedFile,
                            currentAuth,
                            ctx));
        }
        // The ID is required because the cover updates write it as `fk_fulltext_image`.
        Objects.requireNonNull(savedFile.getId());
        return savedFile;
    }

    @Deprecated
    private void createRecordUpdates(final IdentifiedFile file, final Record record, final BasicUser activeUser) {
        if (record.getType().equals("document")) {
            createDocumentUpdates(file, record, activeUser);
        } else if (record.getType().equals("authority")) {
            createAuthorityUpdates(file, record, activeUser);
        } else {
            throw new RuntimeException("Unknown record type. This should not happen");
        }
    }

    /**
     * Updates the record's row in `kat1_4`, setting the image file ID, the active user's ID and
     * the current time.
     */
    private void createDocumentUpdates(final IdentifiedFile file, final RecordDescriptor record, final BasicUser activeUser) {
        UpdateQuery uqDocument = queryFactory.newUpdateQuery();
        uqDocument.update("kat1_4");
        uqDocument.where().eq("record_id", record.getId());
        uqDocument.set().add("fk_fulltext_image", file.getId());
        uqDocument.set().add("fk_uziv", activeUser.getId());
        uqDocument.set().add("datcas", Instant.now());
        notAutoCommittingJdbcTemplate.update(uqDocument.getSql(), uqDocument.getParamMap());
    }

    /**
     * Does the same as the document update, but on the `kataut_4` table.
     */
    private void createAuthorityUpdates(final IdentifiedFile file, final RecordDescriptor record, final BasicUser activeUser) {
        UpdateQuery uqAuthority = queryFactory.newUpdateQuery();
        uqAuthority.update("kataut_4");
        uqAuthority.where().eq("record_id", record.getId());
        uqAuthority.set().add("fk_fulltext_image", file.getId());
        uqAuthority.set().add("fk_uziv", activeUser.getId());
        uqAuthority.set().add("datcas", Instant.now());
        notAutoCommittingJdbcTemplate.update(uqAuthority.getSql(), uqAuthority.getParamMap());
    }

    @NonNull
    private Directory ensureDirectory(@NonNull final Record record) {
        // directory ID 0 is treated as no directory
        if (record.getDirectoryId() != null && record.getDirectoryId() != 0) {
            // The directory is built from the ID alone, and its existence is not checked.
            return BasicDirectory.createOnlyWithId(record.getDirectoryId());
        }
        // The directory name is the document name, or "RECORD_ID:" plus the ID when there is none
        // (also for a record loaded without its fields), cut to 40 characters with an ellipsis.
        String newDirectoryName = StringUtil.limitCharsAndTrimWithEllipsis(Optional.ofNullable(record.getDetail()).flatMap(RecordViewFunctions::documentName).orElse("RECORD_ID:" + record.getId()), 40, true);
        // This check runs only when Java assertions are enabled.
        assert newDirectoryName != null;
        final ParentableDirectory recordDirectory =
                parentableDirectoryCreator.create(ParentableDirectoryCreateCommand.ofNewTopDirectory(newDirectoryName, defaultFileAccessTypeProvider.get()));
        // Storing the new ID and saving the header lets later saves reuse this directory instead
        // of creating another one.
        record.setDirectoryId(recordDirectory.getId());
        recordHeaderSaver.save(record);
        return recordDirectory;
    }

}
