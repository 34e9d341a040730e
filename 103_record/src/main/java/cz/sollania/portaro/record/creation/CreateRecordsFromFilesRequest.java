/*
 * Web-facing form of the create-records-from-files call, holding only the fond and the uploaded
 * files and turning them into a command once the optional bulk-edit input and the caller's context
 * are known. Its validation annotations require a fond and at least one file.
 */
package cz.sollania.portaro.record.creation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.bulkedit.FieldBulkeditCommand;
import cz.sollania.portaro.record.bulkedit.simple.SimpleRecordBulkEditRequest;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.fond.Fond;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.web.multipart.MultipartFile;

public record CreateRecordsFromFilesRequest(
        @Schema(implementation = Integer.class, description = "Fond ID", example = "1")
        @NotNull Fond fond,
        @Schema(description = "Files encoded as multipart data")
        @NotEmpty List<MultipartFile> files) {

    /**
     * Both list fields of the returned command are non-null. With no bulk-edit request they are
     * empty lists; otherwise the simple edits are expanded into field commands through the
     * resolver.
     */
    public CreateRecordsFromFilesCommand toCommand(
            @Nullable SimpleRecordBulkEditRequest bulkEditRequest,
            @NonNull FieldValueCommandResolver fieldValueCommandResolver,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth) {
        if (bulkEditRequest == null) {
            return new CreateRecordsFromFilesCommand(fond(), files(), List.of(), List.of(), ctx, currentAuth);
        }
        List<FieldBulkeditCommand> complexBulkeditCmds = bulkEditRequest.mapSimpleToComplex(fieldValueCommandResolver, ctx, currentAuth);
        // A request that omits the additional record ids yields an empty list instead of null,
        // which keeps the command's non-null rule.
        List<UUID> additionalInvalidatingRecords = Objects.requireNonNullElseGet(bulkEditRequest.additionalInvalidatingRecords(), List::of);
        return new CreateRecordsFromFilesCommand(fond(), files(), complexBulkeditCmds, additionalInvalidatingRecords, ctx, currentAuth);
    }
}
