/*
 * Immutable carrier of everything needed to create one record per uploaded file: the fond, the
 * files, the field edits applied to each new record, additional record ids, the department context
 * and the acting user.
 */
package cz.sollania.portaro.record.creation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.bulkedit.FieldBulkeditCommand;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.web.multipart.MultipartFile;

public record CreateRecordsFromFilesCommand(
        @NonNull Fond fond,
        @NonNull List<MultipartFile> files,
        @NonNull List<FieldBulkeditCommand> fieldEditRequests,
        @NonNull List<UUID> additionalInvalidatingRecords,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth) {
}
