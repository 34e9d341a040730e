/*
 * Manages record covers through four POST endpoints: upload a new image, start a cover search,
 * delete the primary cover, and set the primary cover from an already stored file. Each endpoint
 * passes the record, department and authentication to CoverService. Upload first builds the file
 * object through CoverFactory and then saves it. The other three only delegate and return a coded
 * success message, except search, which returns nothing.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.record.file.cover.CoverFactory;
import cz.sollania.portaro.record.file.cover.CoverService;
import cz.sollania.portaro.view.web.rest.record.requests.RecordAddCoverRequest;
import cz.sollania.portaro.view.web.rest.record.requests.RecordDeleteCoverRequest;
import cz.sollania.portaro.view.web.rest.record.requests.RecordSearchCoverRequest;
import cz.sollania.portaro.view.web.rest.record.requests.RecordSetPrimaryCoverFromExistingFileRequest;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Tag(name = "record-covers", description = "Endpoints for managing records' covers")
@RequestMapping("/api/records")
@ResponseBody
@RequiredArgsConstructor
public class RecordCoverApiController extends GenericApiController {

    /**
     * Performs every cover operation; this controller only adapts requests to it.
     */
    @NonNull
    private final CoverService coverService;

    /**
     * Used only by addCover, to wrap uploaded bytes as a file before saving.
     */
    @NonNull
    private final CoverFactory coverFactory;

    @Operation(summary = "Upload new cover for record")
    @PostMapping(path = "covers/add", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @SneakyThrows
    public ActionResponse addCover(@Valid RecordAddCoverRequest request,
                                   @CurrentDepartment Department ctx,
                                   UserAuthentication currentAuth) {

        // An empty upload is rejected before any file is created or saved; the exception carries
        // no message.
        if (request.fileData().isEmpty()) throw new IllegalArgumentException();

        // getBytes can throw IOException, which @SneakyThrows lets propagate undeclared; the
        // active user's ID is cast to Integer, so any other ID type fails with ClassCastException.
        LoadedIdentifiedFile cover = coverFactory.createJustByUserUploaded(
                request.record(), request.fileData().getBytes(), (Integer)currentAuth.getActiveUser().getId());

        // The cover is saved only after it has been fully built, and the same object is returned
        // to the client.
        coverService.saveCover(request.record(), cover, ctx, currentAuth);

        return FinishedSaveResponse.saved(cover);
    }

    /**
     * Returns void, so the client gets no result body; the search outcome is not reported by this
     * endpoint.
     */
    @Operation(summary = "Start new search for cover of record")
    @PostMapping("covers/search")
    public void searchCover(@Valid @RequestBody RecordSearchCoverRequest request,
                            @CurrentDepartment Department ctx,
                            UserAuthentication currentAuth) {
        coverService.searchCover(request.record(), ctx, currentAuth);
    }

    @Operation(summary = "Delete cover of record")
    @PostMapping("covers/primary/delete")
    public ActionResponse deletePrimaryCover(@Valid @RequestBody RecordDeleteCoverRequest request,
                                             @CurrentDepartment Department ctx,
                                             UserAuthentication currentAuth) {
        // Acts on the record's primary cover only; the request names no file.
        coverService.deletePrimaryCover(request.record(), ctx, currentAuth);

        // The reply is a localized message looked up by code, not the deleted data.
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    @Operation(summary = "Set cover of record from existing image file")
    @PostMapping("covers/primary/set")
    public ActionResponse setPrimaryCoverFromExistingFile(@Valid @RequestBody RecordSetPrimaryCoverFromExistingFileRequest request,
                                                          @CurrentDepartment Department ctx,
                                                          UserAuthentication currentAuth) {
        // The request names both the record and the existing file that becomes its primary cover.
        coverService.setPrimaryCover(request.record(), request.file(), ctx, currentAuth);

        return new FinishedActionResponse(Texts.ofMessageCoded("record.CoverSetSuccess"));
    }
}
