/*
 * Attaches a file to a record as its fulltext image. It checks that the command's file is an
 * IdentifiedFile and loads the record to learn its directory and kind. When the file lacks an id
 * or a directory, it saves the file first. It then updates the record's row with the file, the
 * acting user and the current time, so the save must come before that write.
 */
package cz.sollania.portaro.record.file;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.directory.BasicDirectory;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class RecordWithAttachmentSaverAppserver implements Saver<RecordWithAttachmentSaveCommand> {

    @NonNull
    private final ByIdLoadable<RichRecord, UUID> nonDetailedRichRecordLoader;
    @NonNull
    private final Saver<IdentifiedFile> identifiedFileSaver;
    @NonNull
    private final DmlAppserverService service;


    @Override
    public void save(RecordWithAttachmentSaveCommand command) {
        LoadedFile file = command.getObject().getFile();
        // Assert.isInstanceOf throws IllegalArgumentException for any other class, and also for
        // null, before anything is loaded or written.
        Assert.isInstanceOf(IdentifiedFile.class, file);
        IdentifiedFile identifiedFile = (IdentifiedFile) file;
        Record record = Objects.requireNonNull(command.getObject().getOwner());
        RichRecord loadedRecord = nonDetailedRichRecordLoader.getById(record.getId());

        // A record without a directory id fails here with a NullPointerException naming the
        // record, before the file is touched.
        Integer directoryId = Objects.requireNonNull(loadedRecord.getDirectoryId(), String.format("Record %s has not directoryId", loadedRecord));

        // A file that already has both an id and a directory is not saved again. An existing
        // directory is never replaced with the record's one.
        if (identifiedFile.getId() == null || identifiedFile.getDirectory() == null) {
            if (identifiedFile.getDirectory() == null) {
                identifiedFile.setDirectory(BasicDirectory.createOnlyWithId(directoryId));
            }
            identifiedFileSaver.save(identifiedFile);
            Objects.requireNonNull(identifiedFile.getId());
        }

        // file and identifiedFile are the same object, so this write sees the id set by the save
        // above.
        TableWrite tableWrite = createRecordTableWrite(file, record, loadedRecord, command.getCurrentAuth().getActiveUser());

        service.executeStatement(tableWrite);
    }

    private TableWrite createRecordTableWrite(LoadedFile file, Record record, RichRecord loadedRecord, BasicUser activeUser) {
        // The row is chosen by the loaded record's class, not the command's record. Documents use
        // kat1_4 and authorities kataut_4. Any other class throws.
        if (loadedRecord instanceof RichDocument) {
            return createDocumentTableWrite(file, record, activeUser);
        } else if (loadedRecord instanceof RichAuthority) {
            return createAuthorityTableWrite(file, record, activeUser);
        } else {
            throw new RuntimeException("Unknown record type. This should not happen");
        }
    }

    private TableWrite createDocumentTableWrite(LoadedFile file, Record record, BasicUser activeUser) {
        return TableWrite.createUpdate("kat1_4")
            .addWhereCol("record_id", record.getId())
            .addCol("fk_fulltext_image", file)
            .addCol("fk_uziv", activeUser.getId())
            .addDateCol("datcas", Instant.now(), true);
    }

    private TableWrite createAuthorityTableWrite(LoadedFile file, Record record, BasicUser activeUser) {
        return TableWrite.createUpdate("kataut_4")
            .addWhereCol("record_id", record.getId())
            .addCol("fk_fulltext_image", file)
            .addCol("fk_uziv", activeUser.getId())
            .addDateCol("datcas", Instant.now(), true);
    }

}
