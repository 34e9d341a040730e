/*
 * Serves the page at /stats/z: on each request it asks PublicStatsLoader for the Z-client
 * statistics, puts them in a one-entry model, and has ModelAndPageViewFactory build the "stats-z"
 * page view for the current department and request.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.stats.data.PublicStatsLoader;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/stats/z")
@RequiredArgsConstructor
public class ZClientStatsPageController extends GenericPageController {

    /**
     * Both collaborators come in through the Lombok-generated constructor, which rejects null for
     * each.
     */
    private final @NonNull PublicStatsLoader publicStatsLoader;
    private final @NonNull ModelAndPageViewFactory modelAndPageViewFactory;

    /**
     * Statistiky Z klientů
     *
     * @param currentDepartment  the current department
     * @param httpServletRequest the http servlet request
     * @return the model rendered with template
     */
    @RequestMapping
    public ModelAndView zobrazZClientStatistiky(@CurrentDepartment Department currentDepartment, HttpServletRequest httpServletRequest) {
        // Map.of throws NullPointerException if the loader returns null, so no page is built then.
        Map<String, Object> items = Map.of("zClientStatistics", publicStatsLoader.getZClientStatistics());
        return modelAndPageViewFactory.pageView("stats-z", currentDepartment, httpServletRequest, items, List.of());
    }

}
