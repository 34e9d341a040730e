/*
 * Serves the settings page that lists regal maps and handles adding one, deleting one and editing
 * one's information text. Every handler first checks the SETTINGS_EDIT permission through the
 * inherited securityManager, for the current user and department, before it reads or changes
 * anything. The page reads maps through regalMapLoader, and every write goes through
 * regalMapSaver. Each mutating handler finishes with redirectToEditation, so the browser reloads
 * the listing after every change.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.regal.RegalMap;
import cz.sollania.portaro.exemplar.regal.RegalMapSaver;
import cz.sollania.portaro.exemplar.regal.RegalService;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/exemplar-placements")
@RequiredArgsConstructor
public class ExemplarPlacementPageController extends GenericPageController {
    @NonNull
    private final RegalService regalService;
    @NonNull
    private final Codebook<RegalMap,String> regalMapLoader;
    @NonNull
    private final RegalMapSaver regalMapSaver;
    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;

    @GetMapping
    public ModelAndView show(@CurrentDepartment Department currentDepartment, UserAuthentication currentAuth, HttpServletRequest request) {
        // The permission check runs before the model is built, so an unauthorised request never
        // loads maps.
        securityManager.throwIfCannot(SecurityActions.SETTINGS_EDIT, currentAuth, currentDepartment);

        // Map.of rejects null values, so a null from any of these three calls ends the request
        // with a NullPointerException instead of rendering the page.
        Map<String, Object> model = Map.of(
                "maps", regalMapLoader.getAll(),
                "propertyProRegal", regalService.getPropertyProRegal(),
                "propertyProMapuRegalu", regalService.getPropertyProMapuRegalu()
        );

        return modelAndPageViewFactory.pageView("exemplar-placements", currentDepartment, request, model, List.of());
    }

    @RequestMapping("add")
    @SneakyThrows
    public ModelAndView add(@RequestParam("idMapy") String idMapy, @RequestParam("information") String information, @RequestParam("fileData") MultipartFile fileData,
                            @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.SETTINGS_EDIT, currentAuth, currentDepartment);


        // Duplicate IDs are refused before anything is built or saved; the request fails with
        // IllegalArgumentException and a Czech message, and no redirect happens.
        if (regalMapLoader.findById(idMapy).isPresent()) {
            throw new IllegalArgumentException("Mapa s ID: %s už existuje!".formatted(idMapy));
        }

        // An empty upload is stored as null bytes, not as a zero-length array, so a map can exist
        // without file content.
        RegalMap regalMap = new RegalMap(idMapy, information, fileData.isEmpty() ? null : fileData.getBytes());
        regalMapSaver.save(regalMap);

        return redirectToEditation();
    }

    @RequestMapping("{idMapy}/delete")
    public ModelAndView delete(@PathVariable("idMapy") String idMapy, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.SETTINGS_EDIT, currentAuth, currentDepartment);

        regalMapSaver.deleteById(idMapy);

        return redirectToEditation();
    }

    @RequestMapping("{idMapy}/information")
    public ModelAndView editInformation(@PathVariable("idMapy") RegalMap regalMap, @RequestParam("information") String information,
                                        @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.SETTINGS_EDIT, currentAuth, currentDepartment);

        regalMap.setInformation(information);
        regalMapSaver.update(regalMap);

        return redirectToEditation();
    }

    /**
     * Shared by the three mutating handlers; with a public context path of "/app" the target is
     * "/app/exemplar-placements", the address show answers.
     */
    public ModelAndView redirectToEditation() {
        String url = publicContextPath.get() + "/exemplar-placements";
        return ModelAndPageViewFactory.redirect(url);
    }
}
