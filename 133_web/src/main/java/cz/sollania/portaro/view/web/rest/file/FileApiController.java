/*
 * REST endpoints under /api/files that list, read, edit, move, create, upload, modify and delete
 * stored files, plus a three-step chunked upload. Files are loaded by id or searched by directory,
 * then passed through fileToViewableFileConverter, which receives the current authentication,
 * department and locale before anything is returned. Edits and moves both build an
 * IdentifiedFileUpdateCommand for the same updater; uploads and empty text files both build an
 * IdentifiedFileCreateCommand for the same creator. A chunked upload must be called in order:
 * start returns a handle, chunk calls write byte ranges under that handle, and finish turns the
 * written data into a file.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileCreateCommand;
import cz.sollania.portaro.file.IdentifiedFileModifier;
import cz.sollania.portaro.file.IdentifiedFileModifyCommand;
import cz.sollania.portaro.file.IdentifiedFileUpdateCommand;
import cz.sollania.portaro.file.IdentifiedFileUpdater;
import cz.sollania.portaro.file.LoadedIdentifiedFileCreator;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.security.IdentifiedFileDeletionCommand;
import cz.sollania.portaro.file.web.ChunkedFileUploadService;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import java.beans.ConstructorProperties;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import static cz.sollania.portaro.commons.util.ListUtil.filter;
import static cz.sollania.portaro.file.security.FileSecurityActions.FILES_MANAGE;
import static java.util.Objects.requireNonNull;

/**
 * The ConstructorProperties names list the constructor parameters in field order, so each name
 * matches the field it fills.
 */
@RequestMapping("/api/files")
@ResponseBody
@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"identifiedFileLoader", "fileSearchLoader", "securedIdentifiedFileDeleter", "chunkedFileUploadService", "primaryCoverSavingLoadedIdentifiedFileCreator", "identifiedFileUpdater", "identifiedFileModifier", "fileToViewableFileConverter"}))
public class FileApiController extends GenericApiController {

    // Used by getById and deleteFile to resolve a numeric id into a file.
    @NonNull private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    // Searched with RangePaging.forAll(), so query receives every match in one list, not a page.
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;
    @NonNull private final Deleter<IdentifiedFileDeletionCommand> securedIdentifiedFileDeleter;
    @NonNull private final ChunkedFileUploadService chunkedFileUploadService;
    @NonNull private final LoadedIdentifiedFileCreator primaryCoverSavingLoadedIdentifiedFileCreator;
    @NonNull private final IdentifiedFileUpdater identifiedFileUpdater;
    @NonNull private final IdentifiedFileModifier identifiedFileModifier;
    // Applied to every file this controller returns, so a file leaves the controller only through
    // this converter.
    @NonNull private final FilesToViewableFilesConverter fileToViewableFileConverter;

    // Lists the files in the given directories, minus the excluded ids, optionally narrowed to
    // files with at least one of the given view forms.
    @GetMapping
    public List<? extends IdentifiedFile> query(
            @RequestParam(value = "directory", defaultValue = "") List<Integer> directoryIds,
            @RequestParam(value = "rootDirectory", defaultValue = "") List<Integer> rootDirectoryIds,
            @RequestParam(value = "fileViewForm", defaultValue = "") final List<FileViewForm> fileViewForms,
            @RequestParam(value = "excludedFile", defaultValue = "") final List<Long> excludedFileIds,
            @CurrentDepartment Department ctx, UserAuthentication currentAuth, Locale locale) {
        // At least one directory filter is required. The isEmpty checks are how an absent
        // parameter is recognised, given the empty-string defaults.
        if (directoryIds.isEmpty() && rootDirectoryIds.isEmpty()) {
            throw new IllegalArgumentException("directory or rootDirectory parameter is required!");
        }
        List<IdentifiedFile> allByDirectory = fileSearchLoader.getContent(RangePaging.forAll(), params -> {
            // Each directory filter is set only when given, so a request with only rootDirectory
            // does not also filter on DIRECTORY.
            if (!directoryIds.isEmpty()) {
                params.set(FileSearchParams.DIRECTORY, directoryIds);
            }
            if (!rootDirectoryIds.isEmpty()) {
                params.set(FileSearchParams.ROOT_DIRECTORY, rootDirectoryIds);
            }
            // Set on every call; an empty excludedFile list is passed to the search as it is.
            params.set(FileSearchParams.FORBIDDEN_FILE, excludedFileIds);
        });
        // Done in memory after the search, because the view-form test is applied to the loaded
        // files, not to the search parameters.
        List<IdentifiedFile> filterByViewForms = filterByViewForms(allByDirectory, fileViewForms);
        return fileToViewableFileConverter.convert(filterByViewForms, currentAuth, ctx, locale);
    }

    // The single-file view. uploadFile and modifyFileContent also call it, so they get the same
    // converted result.
    @GetMapping("{file}")
    public ViewableFile getById(@PathVariable("file") Long fileId, UserAuthentication currentAuth, @CurrentDepartment Department ctx, Locale locale) {
        IdentifiedFile file = identifiedFileLoader.getById(fileId);
        return fileToViewableFileConverter.convertSingle(file, currentAuth, ctx, locale);
    }

    @PostMapping
    public ActionResponse edit(
            @RequestBody @ValidFormObject FileEditationRequest request,
            UserAuthentication currentAuth,
            @CurrentDepartment Department ctx,
            Locale locale) {
        // The request carries the full set of editable values, so they are copied one-for-one into
        // the update command.
        IdentifiedFileUpdateCommand command = new IdentifiedFileUpdateCommand(request.id(), request.directory(), request.name(), request.filename(), request.order(), request.category(), request.accessType());
        IdentifiedFile saved = identifiedFileUpdater.update(command, currentAuth, ctx);
        ViewableFile savedObject = fileToViewableFileConverter.convertSingle(saved, currentAuth, ctx, locale);
        return FinishedSaveResponse.saved(savedObject);
    }

    // SneakyThrows lets the checked IOException from fileData.getBytes() pass without a throws
    // clause.
    @SneakyThrows
    @PostMapping("upload")
    public ViewableFile uploadFile(@RequestParam(value = "directory", required = false) Directory directory,
                                   @RequestParam("fileData") MultipartFile fileData,
                                   UserAuthentication currentAuth,
                                   @CurrentDepartment Department ctx,
                                   @ActiveUser User activeUser,
                                   Locale locale) {
        // A client that sends no original filename gets a NullPointerException here, before
        // anything is created. The whole upload is read into memory as a byte array.
        IdentifiedFileCreateCommand identifiedFileCreateCommand = IdentifiedFileCreateCommand.ofNewByNameAndData(
                requireNonNull(fileData.getOriginalFilename()), fileData.getBytes(), activeUser.getId(), currentAuth, ctx);
        // The directory parameter is optional; when it is absent the command keeps whatever
        // directory ofNewByNameAndData gave it.
        if (directory != null) {
            identifiedFileCreateCommand = identifiedFileCreateCommand.withDirectory(directory);
        }
        IdentifiedFile saved = primaryCoverSavingLoadedIdentifiedFileCreator.create(identifiedFileCreateCommand);
        log.info("Uploaded file {}", saved);
        // Converts the file by reloading it by id through getById, whereas the other create and
        // update endpoints convert the saved object directly.
        return getById(saved.getId(), currentAuth, ctx, locale);
    }

    @PostMapping("move")
    public ActionResponse moveFile(
            @RequestBody @ValidFormObject FileMoveRequest request,
            UserAuthentication currentAuth,
            @CurrentDepartment Department ctx,
            Locale locale) {
        // Only the directory changes. Name, filename, order, category and access type are read
        // back from the file itself, so the update leaves them as they are.
        IdentifiedFileUpdateCommand command = new IdentifiedFileUpdateCommand(request.id(), request.targetDirectory(), request.id().getName(), request.id().getFilename(), request.id().getOrder(), request.id().getCategory(), request.id().getAccessType());
        IdentifiedFile saved = identifiedFileUpdater.update(command, currentAuth, ctx);
        ViewableFile savedObject = fileToViewableFileConverter.convertSingle(saved, currentAuth, ctx, locale);
        return FinishedSaveResponse.saved(savedObject);
    }

    @PostMapping("create")
    public ActionResponse createTextFile(
            @RequestBody @ValidFormObject EmptyTextFileCreationRequest request,
            UserAuthentication currentAuth,
            @CurrentDepartment Department ctx,
            @ActiveUser User activeUser,
            Locale locale) {

        // Creates a new file with zero bytes of content under the requested name.
        IdentifiedFileCreateCommand createCommand = IdentifiedFileCreateCommand.ofNewByNameAndData(
                request.name(), new byte[0], activeUser.getId(), currentAuth, ctx);
        if (request.directory() != null) {
            createCommand = createCommand.withDirectory(request.directory());
        }
        IdentifiedFile saved = primaryCoverSavingLoadedIdentifiedFileCreator.create(createCommand);
        log.info("Created file {}", saved);
        ViewableFile savedObject = fileToViewableFileConverter.convertSingle(saved, currentAuth, ctx, locale);
        return FinishedSaveResponse.saved(savedObject);
    }

    @PostMapping("{file}/modify")
    public IdentifiedFile modifyFileContent(
            @PathVariable("file") Long fileId,
            @RequestBody(required = false) String content,
            UserAuthentication currentAuth, @CurrentDepartment Department ctx, Locale locale) {
        // The file is loaded and converted through getById, so it passes through the same load and
        // conversion as a plain read. The converted ViewableFile, not the raw IdentifiedFile, is
        // placed in the modify command.
        ViewableFile file = getById(fileId, currentAuth, ctx, locale);
        // The body is optional, so content may be null when the request has no body; it is passed
        // on unchanged.
        IdentifiedFileModifyCommand identifiedFileModifyCommand = new IdentifiedFileModifyCommand(file, content, currentAuth, ctx);
        return identifiedFileModifier.modify(identifiedFileModifyCommand);
    }

    // Makes no permission check of its own; the deletion command carries the current
    // authentication and department to the deleter.
    @DeleteMapping("{file}")
    public void deleteFile(
            @PathVariable("file") Long fileId,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth) {
        // Loads the file first, so the deleter receives the file object and not just an id.
        IdentifiedFile file = identifiedFileLoader.getById(fileId);
        securedIdentifiedFileDeleter.delete(new IdentifiedFileDeletionCommand(file, currentAuth, ctx));
    }

    @SneakyThrows
    @PostMapping("chunked-upload/start")
    public ActionResponse startChunkedUpload(
            @RequestBody ChunkedUploadStartRequest request,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth) {
        // securityManager comes from GenericApiController. FILES_MANAGE is checked at every
        // chunked step, because later steps identify the upload only by its handle.
        securityManager.throwIfCannot(FILES_MANAGE, currentAuth, ctx);
        // The returned handle is the key that the chunk and finish calls must send back. The
        // declared size and target directory are fixed at this point.
        String chunkedFileHandle = chunkedFileUploadService.initChunkFileUpload(request.name(), request.fileSize(), request.targetDirectory().getId());
        return new ChunkedFileHandleResponse(chunkedFileHandle);
    }

    @SneakyThrows
    @PostMapping("chunked-upload/{chunkedFileHandle}")
    public ActionResponse chunkedUpload(
            @PathVariable("chunkedFileHandle") String chunkedFileHandle,
            @NonNull BytesRange range,
            @RequestBody byte[] content,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth) {
        securityManager.throwIfCannot(FILES_MANAGE, currentAuth, ctx);
        // Each call writes one body to the byte range given in the request. The range parameter is
        // NonNull, so a call without a range is rejected.
        chunkedFileUploadService.writeTo(chunkedFileHandle, range, ByteBuffer.wrap(content));
        return FinishedActionResponse.ok();
    }

    @SneakyThrows
    @PostMapping("chunked-upload/finish/{chunkedFileHandle}")
    public ViewableFile finishChunkedUpload(
            @PathVariable("chunkedFileHandle") String chunkedFileHandle,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth,
            Locale locale) {
        securityManager.throwIfCannot(FILES_MANAGE, currentAuth, ctx);
        // Finishing is what produces the stored IdentifiedFile; the chunk calls before it only
        // write data.
        IdentifiedFile file = chunkedFileUploadService.finishWriting(chunkedFileHandle, ctx, currentAuth);
        return fileToViewableFileConverter.convertSingle(file, currentAuth, ctx, locale);
    }

    // Keeps a file when no view forms were asked for, or when it shares at least one form with the
    // request. Example: a file with forms [A, B] and a request for [B] is kept, a request for [C]
    // drops it, and a request for [] keeps every file.
    private List<IdentifiedFile> filterByViewForms(List<IdentifiedFile> files, List<FileViewForm> fileViewForms) {
        return filter(files, viewableFile -> fileViewForms.isEmpty() || viewableFile.getViewForms().stream().anyMatch(fileViewForms::contains));
    }

}
