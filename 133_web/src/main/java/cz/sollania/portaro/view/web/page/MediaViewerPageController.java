/*
 * Serves the media viewer for a directory tree, under both "/media-viewer" and "file-viewer". The
 * main handler checks edit permission only when edit=true and logs a movement for the session. It
 * then loads the root directory's descendants as a tree and renders the "media-viewer" page.
 * Requests carrying a document or authority parameter are redirected to /media-viewer, with the
 * record's directory id as rootDirectory and its record path as origin, so the main handler serves
 * them next.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.logging.Movement;
import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
@RequiredArgsConstructor
@RequestMapping({"/media-viewer", "file-viewer"})
public class MediaViewerPageController extends GenericPageController {

    @NonNull private final DirectoryLoader directoryLoader;
    @NonNull private final ActionSaver actionSaver;
    @NonNull private final ModelAndPageViewFactory modelAndPageViewFactory;

    @GetMapping
    public ModelAndView mediaViewer(@RequestParam("rootDirectory") ParentableDirectory directory,
                                    @RequestParam(value = "edit", defaultValue = "false") boolean editMode,
                                    @CurrentDepartment Department ctx,
                                    UserAuthentication currentAuth,
                                    HttpServletRequest request,
                                    HttpSession session)
    {
        // Viewing itself needs no permission here. Only edit mode goes through the inherited
        // securityManager, checked against MEDIA_VIEWER_EDIT for the current department.
        if (editMode) {
            securityManager.throwIfCannot(
                    SecurityActions.MEDIA_VIEWER_EDIT,
                    currentAuth, ctx);
        }

        // A movement tagged "media-viewer" is logged under the session id on every view, before
        // the tree is loaded and even if loading fails.
        actionSaver.logAction(new Movement(
                session.getId(),
                "media-viewer"));

        // The whole descendant tree under the requested root is loaded at once and is the only
        // entry in the page model.
        var directoryTree = directoryLoader.getDescendantsByParentAsTree(directory);
        Map<String, Object> model = Map.of("directoryTree", directoryTree);
        return modelAndPageViewFactory.pageView("media-viewer", ctx, request, model, List.of());
    }

    // Spring picks this handler when a document parameter is present and converts it to a Record.
    // The redirect has no document parameter, so the follow-up request reaches mediaViewer with
    // rootDirectory set.
    @GetMapping(params = "document")
    public ModelAndView mediaViewerDoc(@RequestParam("document") Record document) {
        String url = new UrlCreator()
                .path("/media-viewer")
                .addParameter("rootDirectory", document.getDirectoryId())
                .addParameter("origin", PortaroUrls.getRecordPath(document))
                .build();
        return ModelAndPageViewFactory.redirect(url);
    }

    // This handler mirrors the document redirect. Only the parameter name differs, and both
    // resolve to a Record whose directory id becomes the viewer root.
    @GetMapping(params = "authority")
    public ModelAndView mediaViewerAut(@RequestParam("authority") Record authority) {
        String url = new UrlCreator()
                .path("/media-viewer")
                .addParameter("rootDirectory", authority.getDirectoryId())
                .addParameter("origin", PortaroUrls.getRecordPath(authority))
                .build();
        return ModelAndPageViewFactory.redirect(url);
    }

}
