/*
 * REST endpoints under /api/directories for reading, deleting, editing and creating directories.
 * Each path id is converted into a loaded ParentableDirectory or Directory before the handler
 * runs. The handler then delegates to a loader, deleter, updater or creator. Saves are wrapped in
 * FinishedSaveResponse, while deletes answer with the localized commons.HasBeenDeleted message.
 * The request records use the path constants below as their form submit paths, so changing a
 * constant moves both the endpoint and the form target.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryInsight;
import cz.sollania.portaro.file.directory.DirectoryInsightLoader;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.DirectoryNestedInsight;
import cz.sollania.portaro.file.directory.DirectoryNode;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreateCommand;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.file.directory.ParentableDirectoryEditationCommand;
import cz.sollania.portaro.file.directory.ParentableDirectoryUpdater;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@AllArgsConstructor
@RequestMapping(DirectoryApiController.ROOT_PATH)
@ResponseBody
public class DirectoryApiController extends GenericApiController {

    public static final String ROOT_PATH = "/api/directories";
    /**
     * EDIT_PATH equals ROOT_PATH, so an edit is a POST to the collection root, while creation
     * posts to ROOT_PATH plus /new.
     */
    public static final String EDIT_PATH = ROOT_PATH;
    public static final String NEW_PATH = ROOT_PATH + "/new";

    @NonNull private final DirectoryLoader directoryLoader;
    @NonNull private final Deleter<ParentableDirectory> directoryDeleter;
    @NonNull private final DirectoryInsightLoader directoryInsightLoader;
    /**
     * Supplies the access type that every newly created directory gets, because creation requests
     * carry none of their own.
     */
    @NonNull private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;
    @NonNull private final ParentableDirectoryUpdater parentableDirectoryUpdater;
    @NonNull private final ParentableDirectoryCreator parentableDirectoryCreator;

    @GetMapping("{id}")
    public Directory getById(@PathVariable("id") ParentableDirectory directory) {
        return directory;
    }

    @DeleteMapping("{id}")
    public ActionResponse delete(@PathVariable("id") ParentableDirectory directory) {
        directoryDeleter.delete(directory);
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
    }

    @GetMapping("{id}/tree")
    public DirectoryNode getTreeByDirectory(@PathVariable("id") ParentableDirectory directory) {
        return directoryLoader.getDescendantsByParentAsTree(directory);
    }

    @GetMapping("{id}/insight")
    public DirectoryInsight getInsightByDirectory(
            @PathVariable("id") Directory directory,
            @RequestParam(value = "forbiddenFile", defaultValue = "") List<Long> forbiddenFileIds,
            @RequestParam(value = "forbiddenFileCategory", defaultValue = "") List<Integer> forbiddenFileCategoryIds
    ) {
        // Without query parameters the empty defaults bind to empty lists, so nothing is excluded.
        // With ?forbiddenFile=5&forbiddenFile=9 the loader receives [5, 9]. Only the directory's
        // id is passed on, together with a trailing null.
        return directoryInsightLoader.getByDirectory(directory.getId(), forbiddenFileIds, forbiddenFileCategoryIds, null);
    }
    @GetMapping("{id}/nested-insight")
    public DirectoryNestedInsight getNestedInsightByDirectory(
            @PathVariable("id") Directory directory,
            @RequestParam(value = "forbiddenFile", defaultValue = "") List<Long> forbiddenFileIds,
            @RequestParam(value = "forbiddenFileCategory", defaultValue = "") List<Integer> forbiddenFileCategoryIds
    ) {
        // Uses the same forbidden-file and forbidden-category filtering as the insight endpoint
        // above, but asks the loader for the nested insight.
        return directoryInsightLoader.getNestedByDirectory(directory.getId(), forbiddenFileIds, forbiddenFileCategoryIds, null);
    }

    @PostMapping
    public FinishedSaveResponse<Directory> editDirectory(@ValidFormObject @RequestBody DirectoryEditationRequest request) {
        // The parent id put into the command is the one the bound directory already has (null if
        // it has none), so this endpoint sends only a new name, order and access type.
        ParentableDirectory saved = parentableDirectoryUpdater.update(new ParentableDirectoryEditationCommand(request.directory().getId(), request.directory().getParentDirectoryId().orElse(null), request.order(), request.name(), request.accessType()));
        return FinishedSaveResponse.saved(saved);
    }

    @PostMapping("new")
    public FinishedSaveResponse<Directory> createDirectory(@ValidFormObject @RequestBody DirectoryCreationRequest request) {
        FileAccessType accessType = defaultFileAccessTypeProvider.get();
        // A null parent yields a top-level directory; otherwise only the parent's id goes into the
        // command. Both branches use the default access type fetched above.
        ParentableDirectory saved = parentableDirectoryCreator.create(request.parentDirectory() == null
                ? ParentableDirectoryCreateCommand.ofNewTopDirectory(request.name(), accessType)
                : ParentableDirectoryCreateCommand.ofNewDirectory(request.parentDirectory().getId(), request.name(), accessType));
        return FinishedSaveResponse.saved(saved);
    }
}
