package cz.sollania.portaro.record.file;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.Resource;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.security.crud.CommandWithAuth;

import lombok.NonNull;

/**
 * Carries a record, the resource to attach to it, and a flag saying whether that resource becomes
 * the record's primary file, plus the caller's authentication and department context. The factory
 * methods fix the flag. ofCover and ofLoadedCover set it true and differ only in taking any
 * Resource or a LoadedFile. ofLoadedFile attaches a loaded file with the flag false.
 */
public record RecordWithAttachmentSaveCommand(
    @NonNull Record record,
    @NonNull Resource file,
    boolean setAsPrimaryFile,
    @NonNull UserAuthentication currentAuth,
    @NonNull Department ctx
) implements CommandWithAuth {

    public static RecordWithAttachmentSaveCommand ofCover(Record record, Resource file, UserAuthentication currentAuth, Department ctx) {
        return new RecordWithAttachmentSaveCommand(record, file, true, currentAuth, ctx);
    }

    public static RecordWithAttachmentSaveCommand ofLoadedCover(Record record, LoadedFile file, UserAuthentication currentAuth, Department ctx) {
        return new RecordWithAttachmentSaveCommand(record, file, true, currentAuth, ctx);
    }

    public static RecordWithAttachmentSaveCommand ofLoadedFile(Record record, LoadedFile file, UserAuthentication currentAuth, Department ctx) {
        return new RecordWithAttachmentSaveCommand(record, file, false, currentAuth, ctx);
    }
}
