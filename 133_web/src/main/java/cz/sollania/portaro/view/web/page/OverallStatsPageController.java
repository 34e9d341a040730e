/*
 * Builds the form page for overall statistics. It logs the visit, then works out the departments
 * the current user may edit and the locations tied to them. It presets the search parameters to
 * those departments and locations and defines four form fields. Everything is wrapped in a
 * StatsViewWithInitParams that points at the "/api/stats/overall" endpoint. This controller only
 * prepares the form and its initial values; it computes no statistics.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.form.EditedPropertyList;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.logging.Movement;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.stats.StatsViewWithInitParams;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/stats/overall/form")
@RequiredArgsConstructor
public class OverallStatsPageController extends GenericPageController {
    @NonNull
    private final ActionSaver actionSaver;
    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    @NonNull
    private final DepartmentLocationRelationLoader departmentLocationRelationLoader;
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;

    @RequestMapping
    public ModelAndView showForm(@CurrentDepartment Department currentDepartment, UserAuthentication currentAuth,
                                 HttpSession session, HttpServletRequest request) {
        // Each display of the form is recorded as a movement tied to the HTTP session id under the
        // label "STATISTIKY".
        actionSaver.logAction(new Movement(session.getId(), "STATISTIKY"));

        // The location list is derived from the department list, so both follow the user's
        // editable subtrees; if the user may edit no department, both lists are presumably empty.
        List<Department> editableDepartments = currentAuthEditableDepartmentsLoader.getSubtreesByAuth(currentAuth);
        List<Location> editableLocations = departmentLocationRelationLoader.getAllByDepartments(editableDepartments);

        // The initial parameter values select every editable department and location, so a newly
        // opened form covers the user's whole scope until narrowed.
        MapBackedParams params = MapBackedParams.build(
                StaticParamsModifier.of(
                        CoreSearchParams.DEPARTMENT, editableDepartments,
                        ExemplarConstants.SearchParams.LOCATION, editableLocations
                )
        );

        // The location editor offers only the editable locations. The department editor instead
        // offers the hierarchy of the current department, which may differ from the editable
        // departments used for the initial values.
        EditedPropertyList fields = new EditedPropertyList()
                .add(ExemplarConstants.SearchParams.LOCATION.getName(), Texts.ofNative("Přírůstky na lokacích"), MultipleAcceptableValueEditor.getEmptyEditor(editableLocations))
                .add(CoreSearchParams.DEPARTMENT.getName(), Texts.ofNative("DVK a přírůstky na oddělení"), AcceptableRootValueEditor.getEmptyEditor(departmentAccessor.getHierarchical(currentDepartment)))
                .add(CoreSearchParams.FROM_DATE.getName(), Texts.ofMessageCoded("commons.DateFrom"), DateValueEditor.getEmptyEditor().withRequired(true))
                .add(CoreSearchParams.TO_DATE.getName(), Texts.ofMessageCoded("commons.To"), DateValueEditor.getEmptyEditor().withRequired(true));

        // The first constructor argument is passed as null. "stats-overall" names the stats view
        // here and is also the page view name on the next line.
        Map<String, Object> model = Map.of("statsView", new StatsViewWithInitParams(null, fields, publicContextPath.get() + "/api/stats/overall", "stats-overall", params));

        return modelAndPageViewFactory.pageView("stats-overall", currentDepartment, request, model, List.of());
    }
}
