/*
 * Creates new records from uploaded files in one multipart POST, optionally applying simple
 * bulk-edit field values to them. The form fields and the optional "bulkEditRequest" part are
 * combined by request.toCommand with the value resolver, department and user. The service then
 * creates the records and returns them as labeled IDs. Unlike the neighbouring controllers it does
 * not extend GenericApiController.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.LabeledIdRecord;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.bulkedit.simple.SimpleRecordBulkEditRequest;
import cz.sollania.portaro.record.creation.CreateRecordsFromFilesRequest;
import cz.sollania.portaro.record.creation.RecordsFromFilesCreatorService;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;

@Tag(name = "record-extras", description = "Endpoints for managing records")
@RequestMapping("/api/records")
@ResponseBody
@RequiredArgsConstructor
public class RecordExtrasController {

    /**
     * Performs the actual record creation from the command built below.
     */
    @NonNull
    private final RecordsFromFilesCreatorService recordsFromFilesCreatorService;

    /**
     * Not called here; passed into toCommand so that simple field values can be resolved while
     * building the command.
     */
    @NonNull
    private final FieldValueCommandResolver fieldValueCommandResolver;

    /**
     * The file request is bound from form fields, while the bulk edit arrives as a separate part
     * named "bulkEditRequest"; when that part is absent, null is passed to toCommand.
     */
    @Operation(summary = "Create new records based on uploaded files")
    @PostMapping(path = "/create-from-files", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public FinishedSaveResponse<List<LabeledIdRecord<UUID>>> createFromFiles(
            @Valid CreateRecordsFromFilesRequest request,

            @Schema(description = "Bulk edit request setting fields")
            @Valid @RequestPart(value = "bulkEditRequest", required = false) @Nullable SimpleRecordBulkEditRequest bulkEditRequest,

            UserAuthentication currentAuth,
            @CurrentDepartment Department ctx) {

        // The command is built inside the call, so a failure while mapping the bulk edit stops the
        // request before any record is created.
        List<LabeledIdRecord<UUID>> briefRecordInfos = recordsFromFilesCreatorService
                .createRecords(request.toCommand(bulkEditRequest, fieldValueCommandResolver, ctx, currentAuth));

        return FinishedSaveResponse.saved(briefRecordInfos);
    }
}
