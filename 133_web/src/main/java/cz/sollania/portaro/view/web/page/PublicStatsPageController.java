/*
 * Renders the public statistics page under /stats. The handler declares the filter form the page
 * shows: required From and To dates, plus a required time grouping chosen from
 * TimeGranularity.CODEBOOK. It wraps that form, together with the address of the public stats data
 * endpoint, into a StatsView placed in the "stats-public" page model.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.TimeGranularity;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.EditedPropertyList;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.stats.StatsConstants;
import cz.sollania.portaro.stats.StatsView;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/stats")
@RequiredArgsConstructor
public class PublicStatsPageController extends GenericPageController {

    @NonNull private final Provider<@NonNull String> publicContextPath;
    @NonNull private final ModelAndPageViewFactory modelAndPageViewFactory;

    @RequestMapping
    public ModelAndView show(
        @CurrentDepartment Department currentDepartment,
        HttpServletRequest request
    ){
        // Field names are taken from the shared search parameter constants rather than written
        // out, so they stay identical to those parameters' names.
        EditedPropertyList fields = new EditedPropertyList()
            .add(CoreSearchParams.FROM_DATE.getName(), Texts.ofMessageCoded("commons.From"), DateValueEditor.getEmptyEditor().withRequired(true))
            .add(CoreSearchParams.TO_DATE.getName(), Texts.ofMessageCoded("commons.To"), DateValueEditor.getEmptyEditor().withRequired(true))
            .add(StatsConstants.SearchParams.TIME_GRANULARITY.getName(), Texts.ofMessageCoded("statistiky.Seskupit"), SingleAcceptableValueEditor.getEmptyEditor(TimeGranularity.CODEBOOK).withRequired(true));

        Map<String, Object> model = Map.of(
            "statsView", new StatsView(null, fields, "%s/api/stats/public".formatted(publicContextPath.get()), "stats-public")
        );
        return modelAndPageViewFactory.pageView("stats-public", currentDepartment, request, model, List.of());
    }
}
