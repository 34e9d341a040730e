package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.logging.Movement;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.file.custom.RootCustomDirectory;
import cz.sollania.portaro.file.custom.RootCustomDirectoryAccessor;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.ResponseHelper;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

import static cz.sollania.portaro.web.page.ModelAndPageViewFactory.redirect;

/**
 * Handles other special/partial pages.
 *
 */
@RequestMapping
@Slf4j
@RequiredArgsConstructor
public class ViewsController extends GenericPageController {

    @NonNull
    private final ActionSaver actionSaver;
    @NonNull
    private final Provider<Boolean> exemplarsModuleEnabled;
    @NonNull
    private final RootCustomDirectoryAccessor rootCustomDirectoryAccessor;
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;

    /**
     * Returns the search history page.
     *
     * @param session The session.
     * @return The search history page.
     */
    @GetMapping("search-history")
    public ModelAndView searchHistory(HttpSession session) {
        // The movement is logged under the session id before redirecting, so the hit is recorded
        // even though the client-side route renders the page.
        actionSaver.logAction(new Movement(session.getId(), "HLEDANE_DOTAZY"));
        return redirect("/#!/search-history");
    }

    /**
     * Returns the settings page.
     *
     * @return The settings page.
     */
    @GetMapping("settings")
    public ModelAndView settings() {
        return redirect("/#!/settings");
    }

    /**
     * Returns the public statistics page.
     *
     * @return The public statistics page.
     */
    @RequestMapping("/stats")
    public ModelAndView publicStats() {
        return redirect("/#!/stats");
    }

    /**
     * Returns the overall statistics page.
     *
     * @return The overall statistics page.
     */
    @RequestMapping("/stats/overall/form")
    public ModelAndView overallStats() {
        return redirect("/#!/stats/overall");
    }

    /**
     * Returns the z statistics page.
     *
     * @return The z statistics page.
     */
    @RequestMapping("/stats/z")
    public ModelAndView zStats() {
        return redirect("/#!/stats/z");
    }

    /**
     * Returns the custom files page.
     *
     * @param currentDepartment The current department.
     * @return The custom files page.
     */
    @GetMapping("custom-files")
    public ModelAndView customFiles(@CurrentDepartment Department currentDepartment) {
        // The root directory is looked up per department, so each department opens its own custom
        // files in the editable media viewer.
        RootCustomDirectory rootCustomDirectory = rootCustomDirectoryAccessor.getByDep(currentDepartment);

        UrlCreator url = new UrlCreator()
                .path("/media-viewer")
                .addParameter("rootDirectory", rootCustomDirectory.getDirectory().getId())
                .addParameter("edit", "true");

        return redirect(url.build());
    }

    /**
     * Returns the util page.
     *
     * @return The util page.
     */
    @GetMapping("util")
    public ModelAndView show() {
        return redirect("/#!/util");
    }

    /**
     * Returns the current user detail page.
     *
     * @return Current user detail page.
     */
    @GetMapping("users/current")
    public ModelAndView userDetail() {
        return redirect("/#!/users/current");
    }

    /**
     * Returns the user detail page.
     *
     * @param id The user id to get user by.
     * @return User detail page.
     */
    @GetMapping("users/{id}")
    public ModelAndView userDetail(@PathVariable("id") int id) {
        // The int path variable rejects non-numeric ids before the redirect is built.
        return redirect("/#!/users/%s".formatted(id));
    }

    /**
     * Displays thesaurus.
     *
     * @return Thesaurus page.
     */
    @GetMapping("thesaurus")
    public ModelAndView thesaurus() {
        return redirect("/#!/thesaurus");
    }

    /**
     * Displays files.
     *
     * @param currentDepartment The current department.
     * @return Generic page configured for files search.
     */
    @GetMapping("files")
    public ModelAndView files(
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            HttpServletRequest request) {
        // Throws before any model is built, so a caller without FILES_SHOW for this department
        // never reaches the search page.
        securityManager.throwIfCannot(FileSecurityActions.FILES_SHOW, currentAuth, currentDepartment, null);

        var model = Map.<String, Object>of(
                "searchType", "file-search",
                StaticSearchFields.KIND.getId(), List.of("file")
        );

        return modelAndPageViewFactory.pageView("search", currentDepartment, request, model, List.of());
    }

    /**
     * Displays exemplars.
     *
     * @param currentDepartment The current department.
     * @return Generic page configured for exemplars search.
     */
    @GetMapping("exemplars")
    public ModelAndView exemplars(
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            HttpServletRequest request) {
        securityManager.throwIfCannot(ExemplarSecurityActions.EXEMPLARS_PAGE_SHOW, currentAuth, currentDepartment, null);
        // Checked after the permission check, so a permitted user still gets access denied while
        // the exemplars module is disabled.
        AccessDeniedException.throwIfNot(exemplarsModuleEnabled.get());

        var model = Map.<String, Object>of(
                "searchType", "exemplar-search",
                StaticSearchFields.KIND.getId(), List.of("exemplar")
        );

        return modelAndPageViewFactory.pageView("search", currentDepartment, request, model, List.of());
    }

    /**
     * Returns search form page.
     *
     * @return Redirect to the search form page.
     */
    @GetMapping("search-form")
    public ModelAndView searchForm(HttpSession session) {
        actionSaver.logAction(new Movement(session.getId(), "SEARCH_FORM"));
        return redirect("/#!/search-form");
    }


    /**
     * Displays page with list.
     *
     * @param type The list type.
     * @return Generic page configured for list.
     */
    @GetMapping("/lists/{type}")
    public ModelAndView list(
            @PathVariable String type,
            @CurrentDepartment Department currentDepartment,
            HttpServletRequest request,
            HttpSession session) {

        // menu links: log the movement and redirect without the source parameter
        if (ResponseHelper.isMenuSource(request)) {
            // Only menu links reach this switch; an unknown type here throws
            // IllegalStateException, while the same type without the menu source falls through to
            // the generic page below.
            String actionName;
            switch (type) {
                case "newest" ->
                        actionName = "NOVINKY";
                case "most-watched" ->
                        actionName = "NEJSLEDOVANEJSI";
                case "top-rated" ->
                        actionName = "NEJLEPE_HODNOCENE";
                case "most-lent" ->
                        actionName = "NEJPUJCOVANEJSI";
                case "document-index" ->
                        actionName = "REJSTRIK_NAZVU";
                case "authority-index" ->
                        actionName = "REJSTRIK_AUTORIT";
                default ->
                        throw new IllegalStateException("List %s does not exist".formatted(type));
            }

            String movementName = actionName;
            actionSaver.logAction(new Movement(session.getId(), movementName));

            // Rebuilds the same path and query minus "source", so the redirected request is not a
            // menu source and renders the page instead of logging the movement again.
            String url = new UrlCreator()
                    .pathFromRequest(request)
                    .queryFromRequest(request)
                    .removeParameters("source")
                    .build();

            return redirect(url);
        }

        // Without the menu source, any type value is passed through as the searchType unchecked.
        var model = Map.<String, Object>of(
                "searchType", type
        );

        return modelAndPageViewFactory.pageView("search", currentDepartment, request, model, List.of());
    }

    /**
     * Displays global search page.
     *
     * @return Generic page configured for global search page.
     * @deprecated This method redirect to {@link #search(String, String, Department, HttpServletRequest)}.
     * Use /search endpoint with query parameters instead.
     */
    @GetMapping("search/global")
    @Deprecated
    public ModelAndView globalSearch(
            @RequestParam(value = "query", defaultValue = "") String queryOld,
            @RequestParam(value = "q", defaultValue = "") String keywords,
            @RequestParam(value = "fonds", defaultValue = "") List<Fond> fonds,
            @RequestParam(value = "buildings", defaultValue = "") List<Department> buildings) {
        // A non-empty "query" wins over "q", so old links keep their keywords even if "q" is also
        // sent.
        if (!queryOld.isEmpty()) {
            keywords = queryOld; // legacy
        }
        // "q" is always added, even when empty, so the target search always receives the
        // parameter.
        UrlCreator url = new UrlCreator()
                .path("search")
                .addParameter("type", "global")
                .addParameter("q", keywords);

        // Fonds and buildings are added only when present, as comma-joined ids, for example two
        // fonds become "1,2" if their ids are 1 and 2.
        if (!fonds.isEmpty()) {
            url.addParameter("fonds", StringUtil.listToStringOfIds(fonds, ","));
        }

        if (!buildings.isEmpty()) {
            url.addParameter("buildings", StringUtil.listToStringOfIds(buildings, ","));
        }

        return redirect(url.build());
    }

    /**
     * Displays search page.
     *
     * @param type              The search page type.
     * @param kind              The kind, only checked for XSS
     * @param currentDepartment The current department
     * @return Generic page configured for search page.
     */
    @GetMapping("search")
    public ModelAndView search(
            @RequestParam(value = "type", required = false) String type,
            @RequestParam(value = "kind", defaultValue = "") String kind,
            @CurrentDepartment Department currentDepartment,
            HttpServletRequest request) {
        // Both values are only validated here; neither is put into the model, so the page itself
        // reads them from the request.
        StringUtil.throwIfXss(type);
        StringUtil.throwIfXss(kind);

        // An empty model means the search page gets no preset search type or kind from this
        // handler.
        return modelAndPageViewFactory.pageView("search", currentDepartment, request, Map.of(), List.of());
    }

    /**
     * Get list of saved tenders
     *
     * @param session Http session.
     * @return The model and view of a page that contains list of saved tenders.
     */
    @GetMapping("tenders")
    public ModelAndView tenders(HttpSession session) {
        actionSaver.logAction(new Movement(session.getId(), "tenders"));
        return redirect("/#!/tenders");
    }

    /**
     * Get single saved tender
     *
     * @param tenderId Tender id
     * @return The model and view of a page that contains single saved tender.
     */
    @GetMapping("tenders/{id}")
    public ModelAndView tender(@PathVariable("id") int tenderId) {
        return redirect("/#!/tenders/%s".formatted(tenderId));
    }

    // =========================================================================================================== //

    @GetMapping("exemplar-placements")
    public ModelAndView exemplarPlacements() {
        return redirect("/#!/exemplar-placements");
    }

    @GetMapping("record-editations/{editation}")
    public ModelAndView recordEditations(@PathVariable String editation) {
        // The path segment is singular in the target route while the request path is plural.
        return redirect("/#!/record-editation/%s".formatted(editation));
    }

    /**
     * Binding to UUID rejects malformed ids before the redirect is built.
     */
    @GetMapping("records/{id}")
    public ModelAndView recordDetail(@PathVariable("id") UUID id) {
        return redirect("/#!/records/%s".formatted(id));
    }

    @GetMapping("pages/{page}")
    public ModelAndView customPage(@PathVariable("page") String page) {
        // The page name is copied into the client-side route as given.
        return redirect("/#!/pages/%s".formatted(page));
    }
}
