/*
 * Serves overall statistics and the settings for the statistics form. Both endpoints load the
 * departments the current user may edit, as subtrees, together with the locations linked to them.
 * get merges defaults with the request params, loads the stats, and returns them with params that
 * list the editable departments and locations. getFormSettings logs a movement for the session and
 * describes four form inputs: locations, departments, and required from and to dates.
 */
package cz.sollania.portaro.view.web.rest.stats;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.logging.Movement;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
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
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DefaultGettableSearchParams;
import cz.sollania.portaro.search.DefaultParamsFactory;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.stats.ParamsWithResult;
import cz.sollania.portaro.stats.StatsLoader;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpSession;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/stats/overall")
@ResponseBody
public class OverallStatsApiController extends GenericApiController {

    @NonNull
    private final ActionSaver actionSaver;
    @NonNull
    private final StatsLoader<MapBackedParams> statsLoader;
    @NonNull
    private final DefaultParamsFactory<?> defaultParamsFactory;
    @NonNull
    private final DepartmentLocationRelationLoader departmentLocationRelationLoader;
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @RequestMapping
    @RateLimited("OverallStatsApiController.get")
    public OverallStatsData get(MapBackedParams params, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // This is the same merge as the landing page stats: request values overwrite defaults
        // created for this user and department before loading.
        DefaultGettableSearchParams defaultParams = defaultParamsFactory.create(currentAuth, ctx);
        MapBackedParams finalParams = (MapBackedParams) defaultParams.overwriteWith(params);
        ParamsWithResult<?> stats = statsLoader.load(finalParams);
        // Editable departments come from the authentication, not from the request's department, so
        // both lists depend only on who is asking.
        List<Department> editableDepartments = currentAuthEditableDepartmentsLoader.getSubtreesByAuth(currentAuth);
        List<Location> editableLocations = departmentLocationRelationLoader.getAllByDepartments(editableDepartments);
        // These params are built separately from those used to load the stats. They only list the
        // editable departments and locations, which are returned alongside the result, and they do
        // not restrict what was loaded.
        MapBackedParams parameters = MapBackedParams.build(
            StaticParamsModifier.of(
                CoreSearchParams.DEPARTMENT, editableDepartments,
                ExemplarConstants.SearchParams.LOCATION, editableLocations
            )
        );
        return new OverallStatsData(parameters, stats);
    }

    @RequestMapping("formSettings")
    public EditedPropertyList getFormSettings(HttpSession session, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // Each request for the form settings records a Movement, with the session id and a fixed
        // label, before the form is built.
        actionSaver.logAction(new Movement(session.getId(), "STATISTIKY"));

        List<Department> editableDepartments = currentAuthEditableDepartmentsLoader.getSubtreesByAuth(currentAuth);
        List<Location> editableLocations = departmentLocationRelationLoader.getAllByDepartments(editableDepartments);

        // Location choices are limited to the editable locations. The department editor, however,
        // offers the hierarchy of the request's department rather than the editable subtrees. Both
        // date editors are marked required.
        return new EditedPropertyList()
            .add(
                ExemplarConstants.SearchParams.LOCATION.getName(),
                Texts.ofMessageCoded("exemplar.LocationIncrements"),
                MultipleAcceptableValueEditor.getEmptyEditor(editableLocations)
            )
            .add(
                CoreSearchParams.DEPARTMENT.getName(),
                Texts.ofMessageCoded("exemplar.DepartmentsIncrements"),
                AcceptableRootValueEditor.getEmptyEditor(departmentAccessor.getHierarchical(ctx))
            )
            .add(
                CoreSearchParams.FROM_DATE.getName(),
                Texts.ofMessageCoded("commons.DateFrom"),
                DateValueEditor.getEmptyEditor().withRequired(true)
            )
            .add(
                CoreSearchParams.TO_DATE.getName(),
                Texts.ofMessageCoded("commons.To"),
                DateValueEditor.getEmptyEditor().withRequired(true)
            );
    }


    /**
     * The response pairs the editable-scope params with the loaded stats and the params those
     * stats used.
     */
    public record OverallStatsData(MapBackedParams params, ParamsWithResult<?> stats) {}
}
