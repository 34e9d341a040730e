/*
 * Serves record exports under /api/record-exports: two GET endpoints list or load exports, and two
 * POST endpoints create or edit one. Each endpoint first checks the user's permission in the
 * current department through the inherited security manager. Reading needs SHOW and saving needs
 * EDIT, and the check throws before any loading or saving. Create and edit share one save path. It
 * turns the validated request into a RecordExport, passes it to the saver and wraps the saved
 * result in a finished-save response.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Record exports (OAI sets): list and detail for who may see them, create and edit (the forms'
 * submit paths) for who may edit them.
 */
@RequestMapping("/api/record-exports")
@ResponseBody
@RequiredArgsConstructor
public class RecordExportApiController extends GenericApiController {

    @NonNull private final Saver<RecordExport, RecordExport> recordExportSaver;
    @NonNull private final Codebook<RecordExport, UUID> recordExportLoader;

    @GetMapping
    public List<RecordExport> getAll(@CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(RecordExportSecurityActions.SHOW, currentAuth, currentDepartment);
        return recordExportLoader.getAll();
    }

    @GetMapping("{id}")
    public RecordExport getById(@PathVariable("id") UUID id, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(RecordExportSecurityActions.SHOW, currentAuth, currentDepartment);
        // The id is bound from the path as a UUID; an unknown id is handled by the loader.
        return recordExportLoader.getById(id);
    }

    @PostMapping
    public ActionResponse create(@RequestBody @ValidFormObject RecordExportCreateRequest request, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // Create and edit differ only in the request type bound from the body; both go through
        // save, so any saving rule belongs there.
        return save(request, currentDepartment, currentAuth);
    }

    @PostMapping("/edit")
    public ActionResponse edit(@RequestBody @ValidFormObject RecordExportEditRequest request, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        return save(request, currentDepartment, currentAuth);
    }

    private ActionResponse save(@NonNull RecordExportRequest request, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        securityManager.throwIfCannot(RecordExportSecurityActions.EDIT, currentAuth, currentDepartment);
        // toRecordExport turns empty flags into true, so the saved export has all three flags set
        // even when the defaulter did not run.
        return FinishedSaveResponse.saved(recordExportSaver.save(request.toRecordExport()));
    }
}
